/*
 * Fullscreen activity base that keeps the view models fetched through getViewModel and forwards
 * only start and stop to them; resume and pause are not passed on here.
 */
package tv.branerex;

import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;

public class BaseViewModelActivity extends FoullscreenActivity {
    private ArrayList<BaseViewModel> viewModels;

    public BaseViewModelActivity() {
        this.viewModels = new ArrayList<BaseViewModel>();
    }

    @Override
    public void onStart() {
        super.onStart();

        for (final BaseViewModel vm : this.viewModels) {
            vm.onStarted();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        for (final BaseViewModel vm : this.viewModels) {
            vm.onStopped();
        }
    }


    public <T extends BaseViewModel> T getViewModel(final Class<T> modelClass) {
        final T vm = ViewModelProviders.of(this).get(modelClass);

        // Remove-then-add keeps one list entry per model instance across repeated lookups.
        this.viewModels.remove(vm);
        this.viewModels.add(vm);

        return vm;
    }
}
