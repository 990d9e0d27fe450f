/*
 * Declares an abstract data-binding class that holds typed references to an article layout's
 * views, five optional included-layout bindings and a view-model slot that subclasses fill through
 * setViewModel. The constructor stores each reference as given. It registers every included
 * binding with the base class through setContainedBinding, which ties those child bindings to this
 * binding. Concrete subclasses supply the view lookup and the actual binding logic.
 */
package tv.branerex.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import tv.branerex.menu.MenuViewModel;

public abstract class ArticleBinding extends ViewDataBinding {
    // views
    @NonNull
    public final FrameLayout container;
    @NonNull
    public final ToggleButton toggleFive;
    @NonNull
    public final ToggleButton toggleFour;
    @NonNull
    public final ToggleButton toggleOne;
    @NonNull
    public final ToggleButton toggleThree;
    @NonNull
    public final ToggleButton toggleTwo;
    @NonNull
    public final TextView titleText;
    /**
     * Written by a concrete subclass; nothing in this class reads it.
     */
    protected MenuViewModel viewModel;
    /**
     * Abstract, so each subclass decides how a new model is stored and when the views refresh.
     */
    public abstract void setViewModel(@Nullable MenuViewModel ViewModel);
    /**
     * Unlike the directly held views, the five included-layout bindings may be null.
     */
    @Nullable
    public final PopupVideoQualityBinding contentBinding;
    @Nullable
    public final BaseMenuItemBinding footerBinding;
    @Nullable
    public final BaseListBinding headerBinding;
    @Nullable
    public final ToggleSettingsBinding bottomBinding;
    @Nullable
    public final SeekBarBinding sideBinding;
    protected ArticleBinding(@Nullable Object bindingComponent, @NonNull View root, int localFieldCount
        , @NonNull TextView titleText
        , @NonNull ToggleButton toggleOne
        , @Nullable BaseListBinding headerBinding
        , @NonNull FrameLayout container
        , @NonNull ToggleButton toggleTwo
        , @Nullable BaseMenuItemBinding footerBinding
        , @NonNull ToggleButton toggleThree
        , @Nullable PopupVideoQualityBinding contentBinding
        , @NonNull ToggleButton toggleFour
        , @Nullable ToggleSettingsBinding bottomBinding
        , @NonNull ToggleButton toggleFive
        , @Nullable SeekBarBinding sideBinding
    ) {
        // The base constructor must run first; localFieldCount tells it how many observable slots
        // the subclass will register.
        super(bindingComponent, root, localFieldCount);
        this.titleText = titleText;
        this.toggleOne = toggleOne;
        this.headerBinding = headerBinding;
        // Each included binding is registered right after it is stored, linking it to this
        // binding; a null value is passed on as is.
        setContainedBinding(this.headerBinding);
        this.container = container;
        this.toggleTwo = toggleTwo;
        this.footerBinding = footerBinding;
        setContainedBinding(this.footerBinding);
        this.toggleThree = toggleThree;
        this.contentBinding = contentBinding;
        setContainedBinding(this.contentBinding);
        this.toggleFour = toggleFour;
        this.bottomBinding = bottomBinding;
        setContainedBinding(this.bottomBinding);
        this.toggleFive = toggleFive;
        this.sideBinding = sideBinding;
        setContainedBinding(this.sideBinding);
    }
}
