/*
 * Abstract binding for the update screen: it keeps the screen's buttons, texts, progress bar and
 * root layout as public fields and holds the view model they show, leaving subclasses to accept a
 * new UpdateViewModel. The constructor also receives linearLayout and logo but stores neither, so
 * those two views are not reachable through the binding.
 */
package tv.updater.apkupdate;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import tv.updater.apkupdate2.UpdateViewModel;

public abstract class ApkUpdateFragmentBinding extends ViewDataBinding {
  public final Button firstButton;

  public final Button secondButton;

  public final Button thirdButton;

  public final Button fourthButton;

  public final TextView statusText;

  public final ProgressBar progressBar;

  public final TextView titleText;

  public final ConstraintLayout rootLayout;

  /**
   * Protected so the subclass can read it while binding and handling clicks; null until
   * setViewModel is called.
   */
  protected UpdateViewModel mViewModel;

  /**
   * _localFieldCount is handed to the base class as the number of observed fields the subclass
   * will register.
   */
  protected ApkUpdateFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button firstButton, Button secondButton, Button thirdButton, Button fourthButton,
      LinearLayout linearLayout, ImageView logo, TextView statusText, ProgressBar progressBar,
      TextView titleText, ConstraintLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.fourthButton = fourthButton;
    this.statusText = statusText;
    this.progressBar = progressBar;
    this.titleText = titleText;
    this.rootLayout = rootLayout;
  }

  public abstract void setViewModel(UpdateViewModel viewModel);
}
