/*
 * Maps this module's one data-binding layout, apk_update_fragment, to its binding class. A layout
 * resource id is first turned into a local constant through layoutIds; the root view's tag must
 * then equal "layout/apk_update_fragment_0" before ApkUpdateFragmentBindingImpl is built. The
 * reverse lookups turn that tag back into a layout id and binding variable ids into names, and
 * collectDependencies adds the base adapters mapper so its layouts are handled too.
 */
package tv.updater;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.updater.apkupdate.ApkUpdateFragmentBindingImpl;

public class ApkUpdateDataBinderMapper extends DataBinderMapper {
  private static final int LAYOUT_APKUPDATEFRAGMENT = 1;

  /**
   * Layout ids missing from this table give 0 from get, which both getDataBinder overloads treat
   * as not handled here and answer with null.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(1);

  static {
    layoutIds.put(R.layout.apk_update_fragment, LAYOUT_APKUPDATEFRAGMENT);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view,
      int layoutId) {
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // For a known layout, a root without a tag is an error and throws, unlike an unknown layout,
      // which just returns null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_APKUPDATEFRAGMENT: {
          // Any other tag, for example "layout/apk_update_fragment_1", throws
          // IllegalArgumentException instead of returning null.
          if ("layout/apk_update_fragment_0".equals(tag)) {
            return new ApkUpdateFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for apk_update_fragment is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; even when it has one, this multi-root path returns
      // null because no layout here is bound from several roots.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null or unknown tag gives 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      // Only ids 0 and 11 have names. Lookups of other ids return null.
      sKeys.put(BindingIds.vm, "vm");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      // This key is the same string getDataBinder checks, so getLayoutId and getDataBinder agree
      // on the one valid tag.
      sKeys.put("layout/apk_update_fragment_0", R.layout.apk_update_fragment);
    }
  }
}
