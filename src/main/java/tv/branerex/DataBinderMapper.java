/*
 * Data binding mapper for this module. Given an inflated root view and its layout resource id, it
 * returns the generated binding object for that layout, after checking that the view's tag names
 * the same layout. getLayoutId maps the other way, from a root tag string to a layout id, and
 * convertBrIdToString turns a binding variable id into its name. collectDependencies returns the
 * library and updater mappers, which the data binding framework also consults for layouts this one
 * does not know.
 */
package tv.branerex;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.branerex.binding.ActivityMainBinding;
import tv.branerex.binding.ArticleDetailBindingImpl;
import tv.branerex.binding.DialogAddToFavoriteBinding;
import tv.branerex.binding.FragmentMenuLeftBinding;
import tv.branerex.binding.FragmentPlaylistBinding;
import tv.branerex.binding.FragmentVideoBindingImpl;
import tv.branerex.binding.ItemPlaylistImageBinding;
import tv.branerex.binding.MenuItemBinding;
import tv.branerex.binding.PlaylistHeaderBinding;
import tv.branerex.binding.PlaylistItemBindingImpl;
import tv.branerex.binding.PlaylistItemDetailBinding;
import tv.branerex.binding.PlaylistListBinding;
import tv.branerex.binding.PopupGroupsMenuItemBinding;
import tv.branerex.binding.PopupVideoQualityBinding;
import tv.branerex.binding.SeekBarBindingImpl;
import tv.branerex.binding.SettingsBindingImpl;
import tv.branerex.binding.ToggleSettingsBindingImpl;
import tv.updater.ApkUpdateDataBinderMapper;

/**
 * Maps this module's layout resource ids to binding classes. A layout counts as known when
 * layoutIdMap holds it, and its index 1–17 selects the case in getDataBinder.
 */
public class DataBinderMapper extends androidx.databinding.DataBinderMapper {
    /**
     * The map and the switch use these constants. Keep all three, and LayoutTags, in step when
     * adding a layout.
     */
    private static final int LAYOUT_ACTIVITYMAIN = 1;

    private static final int LAYOUT_DIALOGADDTOFAVORITE = 2;

    private static final int LAYOUT_DIALOGFAVORITECHANNELITEM = 3;

    private static final int LAYOUT_DIALOGSETTINGS = 4;

    private static final int LAYOUT_FRAGMENTMENUINFO = 5;

    private static final int LAYOUT_FRAGMENTMENULEFT = 6;

    private static final int LAYOUT_FRAGMENTPLAYLIST = 7;

    private static final int LAYOUT_FRAGMENTVIDEO = 8;

    private static final int LAYOUT_PLAYLISTADDFAVORITEITEM = 9;

    private static final int LAYOUT_PLAYLISTCHANNELITEM = 10;

    private static final int LAYOUT_PLAYLISTMINIMENU = 11;

    private static final int LAYOUT_POPUPCONFIGURE = 12;

    private static final int LAYOUT_POPUPGROUPS = 13;

    private static final int LAYOUT_POPUPGROUPSMENUITEM = 14;

    private static final int LAYOUT_POPUPVIDEOQUALITY = 15;

    private static final int LAYOUT_POPUPVIDEOSIZE = 16;

    /**
     * The highest index, 17, matches the map capacity below and the last case of the switch.
     */
    private static final int LAYOUT_POPUPVOLUME = 17;

    /**
     * Key: R.layout resource id. Value: the 1–17 case index used by the switch.
     */
    private static final SparseIntArray layoutIdMap;

    static {
        // Capacity 17 matches the entries. Binding class names don't always follow the layout
        // name: dialog_favorite_channel_item creates PlaylistItemBindingImpl and popup_volume
        // creates SeekBarBindingImpl. The switch in getDataBinder is what decides.
        layoutIdMap = new SparseIntArray(17);
        // The order of these puts has no effect, because SparseIntArray keeps its keys sorted and
        // finds them by binary search.
        layoutIdMap.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
        layoutIdMap.put(R.layout.dialog_add_to_favorite, LAYOUT_DIALOGADDTOFAVORITE);
        layoutIdMap.put(R.layout.dialog_favorite_channel_item, LAYOUT_DIALOGFAVORITECHANNELITEM);
        layoutIdMap.put(R.layout.dialog_settings, LAYOUT_DIALOGSETTINGS);
        layoutIdMap.put(R.layout.fragment_menu_info, LAYOUT_FRAGMENTMENUINFO);
        layoutIdMap.put(R.layout.fragment_menu_left, LAYOUT_FRAGMENTMENULEFT);
        layoutIdMap.put(R.layout.fragment_playlist, LAYOUT_FRAGMENTPLAYLIST);
        layoutIdMap.put(R.layout.fragment_video, LAYOUT_FRAGMENTVIDEO);
        layoutIdMap.put(R.layout.playlist_add_favorite_item, LAYOUT_PLAYLISTADDFAVORITEITEM);
        layoutIdMap.put(R.layout.playlist_channel_item, LAYOUT_PLAYLISTCHANNELITEM);
        layoutIdMap.put(R.layout.playlist_mini_menu, LAYOUT_PLAYLISTMINIMENU);
        layoutIdMap.put(R.layout.popup_configure, LAYOUT_POPUPCONFIGURE);
        layoutIdMap.put(R.layout.popup_groups, LAYOUT_POPUPGROUPS);
        layoutIdMap.put(R.layout.popup_groups_menu_item, LAYOUT_POPUPGROUPSMENUITEM);
        layoutIdMap.put(R.layout.popup_video_quality, LAYOUT_POPUPVIDEOQUALITY);
        layoutIdMap.put(R.layout.popup_video_size, LAYOUT_POPUPVIDEOSIZE);
        layoutIdMap.put(R.layout.popup_volume, LAYOUT_POPUPVOLUME);
    }

    @Override
    public List<androidx.databinding.DataBinderMapper> collectDependencies() {
        // Capacity 4 equals the number of mappers added below.
        final ArrayList<androidx.databinding.DataBinderMapper> result = new ArrayList<androidx.databinding.DataBinderMapper>(4);
        // These are handed back to the data binding framework, which asks them about layouts for
        // which this class returns null.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new me.tatarka.bindingcollectionadapter2.DataBinderMapperImpl());
        result.add(new me.tatarka.bindingcollectionadapter2.recyclerview.DataBinderMapperImpl());
        result.add(new ApkUpdateDataBinderMapper());
        return result;
    }

    @Override
    public String convertBrIdToString(final int localizedId) {
        // A variable id indexes BindingKeys, so 11 gives "vm". An id not listed there gives null,
        // since SparseArray.get returns null for a missing key.
        return BindingKeys.keys.get(localizedId);
    }

    @Override
    public ViewDataBinding getDataBinder(final DataBindingComponent bindingComponent, final View view, final int layoutId) {
        // SparseIntArray.get returns 0 for a missing key, so 0 means the layout is not one of
        // these and getDataBinder returns null.
        final int localizedLayoutId = DataBinderMapper.layoutIdMap.get(layoutId);
        if (localizedLayoutId > 0) {
            // Generated root views carry a tag of the form "layout/<name>_0". It is compared with
            // the layout id so that a mismatch throws instead of building another layout's
            // binding.
            final Object tag = view.getTag();
            // A known layout whose root has no tag throws, so only layouts outside layoutIdMap
            // lead to a null result.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case accepts only its own layout's "_0" tag, and any other value throws
            // IllegalArgumentException naming the layout and the tag received. Example: an
            // activity_main root tagged "layout/fragment_video_0" reaches case 1 and throws.
            switch (localizedLayoutId) {
                case LAYOUT_ACTIVITYMAIN: {
                    if ("layout/activity_main_0".equals(tag)) {
                        return new ActivityMainBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
                }
                case LAYOUT_DIALOGADDTOFAVORITE: {
                    if ("layout/dialog_add_to_favorite_0".equals(tag)) {
                        return new DialogAddToFavoriteBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_add_to_favorite is invalid. Received: " + tag);
                }
                case LAYOUT_DIALOGFAVORITECHANNELITEM: {
                    if ("layout/dialog_favorite_channel_item_0".equals(tag)) {
                        return new PlaylistItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_favorite_channel_item is invalid. Received: " + tag);
                }
                case LAYOUT_DIALOGSETTINGS: {
                    if ("layout/dialog_settings_0".equals(tag)) {
                        return new SettingsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_settings is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTMENUINFO: {
                    if ("layout/fragment_menu_info_0".equals(tag)) {
                        // fragment_menu_info is another layout whose binding class carries a
                        // different name, ArticleDetailBindingImpl.
                        return new ArticleDetailBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_menu_info is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTMENULEFT: {
                    if ("layout/fragment_menu_left_0".equals(tag)) {
                        return new FragmentMenuLeftBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_menu_left is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTPLAYLIST: {
                    if ("layout/fragment_playlist_0".equals(tag)) {
                        return new FragmentPlaylistBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_playlist is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTVIDEO: {
                    if ("layout/fragment_video_0".equals(tag)) {
                        return new FragmentVideoBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_video is invalid. Received: " + tag);
                }
                case LAYOUT_PLAYLISTADDFAVORITEITEM: {
                    if ("layout/playlist_add_favorite_item_0".equals(tag)) {
                        // playlist_add_favorite_item is bound with ItemPlaylistImageBinding, and
                        // playlist_channel_item in the next case with PlaylistItemDetailBinding.
                        return new ItemPlaylistImageBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for playlist_add_favorite_item is invalid. Received: " + tag);
                }
                case LAYOUT_PLAYLISTCHANNELITEM: {
                    if ("layout/playlist_channel_item_0".equals(tag)) {
                        return new PlaylistItemDetailBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for playlist_channel_item is invalid. Received: " + tag);
                }
                case LAYOUT_PLAYLISTMINIMENU: {
                    if ("layout/playlist_mini_menu_0".equals(tag)) {
                        // playlist_mini_menu, popup_configure and popup_groups map to
                        // PlaylistHeaderBinding, MenuItemBinding and PlaylistListBinding. Match on
                        // the case index, not on the class names.
                        return new PlaylistHeaderBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for playlist_mini_menu is invalid. Received: " + tag);
                }
                case LAYOUT_POPUPCONFIGURE: {
                    if ("layout/popup_configure_0".equals(tag)) {
                        return new MenuItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for popup_configure is invalid. Received: " + tag);
                }
                case LAYOUT_POPUPGROUPS: {
                    if ("layout/popup_groups_0".equals(tag)) {
                        return new PlaylistListBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for popup_groups is invalid. Received: " + tag);
                }
                case LAYOUT_POPUPGROUPSMENUITEM: {
                    if ("layout/popup_groups_menu_item_0".equals(tag)) {
                        return new PopupGroupsMenuItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for popup_groups_menu_item is invalid. Received: " + tag);
                }
                case LAYOUT_POPUPVIDEOQUALITY: {
                    if ("layout/popup_video_quality_0".equals(tag)) {
                        return new PopupVideoQualityBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for popup_video_quality is invalid. Received: " + tag);
                }
                case LAYOUT_POPUPVIDEOSIZE: {
                    if ("layout/popup_video_size_0".equals(tag)) {
                        // popup_video_size is bound with ToggleSettingsBindingImpl.
                        return new ToggleSettingsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for popup_video_size is invalid. Received: " + tag);
                }
                case LAYOUT_POPUPVOLUME: {
                    if ("layout/popup_volume_0".equals(tag)) {
                        return new SeekBarBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for popup_volume is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for a layout id outside layoutIdMap, because every index from 1 to 17 has a
        // case that either returns or throws.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(final DataBindingComponent bindingComponent, final View[] views, final int layoutId) {
        // This overload receives the root views of a layout that has several roots. A null or
        // empty array gives null.
        if (views == null || views.length == 0) {
            return null;
        }
        // Only the first root's tag is checked, and only when the layout is one of the 17 known
        // ones.
        if (DataBinderMapper.layoutIdMap.get(layoutId) > 0 && views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        // No layout here is bound from several roots, so even a known layout with a tagged first
        // root gets null.
        return null;
    }

    /**
     * Returns the layout id for a root tag "layout/<name>_0". A null or unknown tag gives 0.
     */
    @Override
    public int getLayoutId(final String tag) {
        if (tag == null) {
            return 0;
        }
        // HashMap.get returns null for an absent tag, and unboxing that null would throw, hence
        // the explicit check. Example: "layout/popup_volume_0" gives R.layout.popup_volume.
        final Integer layoutId = LayoutTags.tags.get(tag);
        return layoutId == null ? 0 : layoutId;
    }

    /**
     * Root tags of the 17 layouts in layoutIdMap.
     */
    private static class LayoutTags {
        /**
         * Filled once in the static block; the mapper only reads it afterwards.
         */
        static final HashMap<String, Integer> tags;

        static {
            (tags = new HashMap<String, Integer>(17)).put("layout/activity_main_0", R.layout.activity_main);
            LayoutTags.tags.put("layout/dialog_add_to_favorite_0", R.layout.dialog_add_to_favorite);
            LayoutTags.tags.put("layout/dialog_favorite_channel_item_0", R.layout.dialog_favorite_channel_item);
            LayoutTags.tags.put("layout/dialog_settings_0", R.layout.dialog_settings);
            LayoutTags.tags.put("layout/fragment_menu_info_0", R.layout.fragment_menu_info);
            LayoutTags.tags.put("layout/fragment_menu_left_0", R.layout.fragment_menu_left);
            LayoutTags.tags.put("layout/fragment_playlist_0", R.layout.fragment_playlist);
            LayoutTags.tags.put("layout/fragment_video_0", R.layout.fragment_video);
            LayoutTags.tags.put("layout/playlist_add_favorite_item_0", R.layout.playlist_add_favorite_item);
            LayoutTags.tags.put("layout/playlist_channel_item_0", R.layout.playlist_channel_item);
            LayoutTags.tags.put("layout/playlist_mini_menu_0", R.layout.playlist_mini_menu);
            LayoutTags.tags.put("layout/popup_configure_0", R.layout.popup_configure);
            LayoutTags.tags.put("layout/popup_groups_0", R.layout.popup_groups);
            LayoutTags.tags.put("layout/popup_groups_menu_item_0", R.layout.popup_groups_menu_item);
            LayoutTags.tags.put("layout/popup_video_quality_0", R.layout.popup_video_quality);
            LayoutTags.tags.put("layout/popup_video_size_0", R.layout.popup_video_size);
            LayoutTags.tags.put("layout/popup_volume_0", R.layout.popup_volume);
        }
    }

    /**
     * Names of the binding variables by id, read only by convertBrIdToString. Id 0 is "_all", and
     * ids 1–12 hold the variable names in alphabetical order.
     */
    private static class BindingKeys {
        static final SparseArray<String> keys;

        static {
            (keys = new SparseArray<String>(13)).put(0, "_all");
            BindingKeys.keys.put(1, "channel");
            BindingKeys.keys.put(2, "channelInfoVm");
            BindingKeys.keys.put(3, "fr");
            BindingKeys.keys.put(4, "interfaceSize");
            BindingKeys.keys.put(5, "internetStatus");
            BindingKeys.keys.put(6, "item");
            BindingKeys.keys.put(7, "mainViewModel");
            BindingKeys.keys.put(8, "miniMenu");
            BindingKeys.keys.put(9, "numPanel");
            BindingKeys.keys.put(10, "videoVm");
            BindingKeys.keys.put(11, "vm");
            BindingKeys.keys.put(12, "volumeManager");
        }
    }
}
