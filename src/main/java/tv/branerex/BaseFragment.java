package tv.branerex;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.a0;

import java.util.ArrayList;

/**
 * Forwards the overridden callbacks to each model registered through getViewModel. Forwarding
 * always happens after the superclass call.
 */
public class BaseFragment extends Fragment {

    private ArrayList<BaseViewModel> viewModels;

    public BaseFragment() {
        this.viewModels = new ArrayList<BaseViewModel>();
    }

    @Override
    public void B0() {
        super.B0();

        for (final BaseViewModel vm : this.viewModels) {
            vm.onPaused();
        }
    }

    @Override
    public void D0() {
        super.D0();

        for (final BaseViewModel vm : this.viewModels) {
            vm.onStarted();
        }
    }

    @Override
    public void E0() {
        super.E0();

        for (final BaseViewModel vm : this.viewModels) {
            vm.onStopped();
        }
    }

    @Override
    public void w0() {
        super.w0();

        for (final BaseViewModel vm : this.viewModels) {
            vm.onCreated();
        }
    }

    /**
     * Remove-then-add keeps each instance once and moves a re-requested one to the end. A model
     * receives only the callbacks that fire after it is registered.
     */
    public <T extends BaseViewModel> T getViewModel(final Class<T> modelClass) {
        final T vm = a0.a(this).a(modelClass);

        this.viewModels.remove(vm);
        this.viewModels.add(vm);

        return vm;
    }
}
