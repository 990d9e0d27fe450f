/*
 * Fragment base that calls the superclass method and then forwards start, resume, pause and stop
 * to every view model obtained through getViewModel. The list is private and only getViewModel
 * adds to it, so a model fetched straight from ViewModelProviders gets none of these callbacks.
 */
package tv.branerex;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;

public class BaseFragment extends Fragment {

    private ArrayList<BaseViewModel> viewModels;

    public BaseFragment() {
        this.viewModels = new ArrayList<BaseViewModel>();
    }

    @Override
    public void onResume() {
        super.onResume();

        for (final BaseViewModel vm : this.viewModels) {
            vm.onResumed();
        }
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

    @Override
    public void onPause() {
        super.onPause();

        for (final BaseViewModel vm : this.viewModels) {
            vm.onPaused();
        }
    }

    public <T extends BaseViewModel> T getViewModel(final Class<T> modelClass) {
        final T vm = ViewModelProviders.of(this).get(modelClass);

        // The provider returns the same instance for a class while the fragment's store lives, so
        // removing before adding keeps each model in the list once when getViewModel is called
        // again for it.
        this.viewModels.remove(vm);
        this.viewModels.add(vm);

        return vm;
    }
}
