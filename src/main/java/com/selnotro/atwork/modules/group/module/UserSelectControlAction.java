/*
 * Bundles every option of the user selection screen (mode, follow-up handle action, preselected
 * and extra ShowListItem entries, self and suggestion visibility flags, a bottom tip, a scene, a
 * send-all choice, a cap and a cap message) and carries it between Android components as a
 * Parcelable. getMax and getMaxTip turn the sentinel maxCount -1 and a null maxTip into values
 * chosen by the scene. writeToParcel and UserSelectCreator share one fixed field order, with
 * presence flags for each nullable list, the scene and sendAll. Setting the preselected items also
 * passes a non-empty list to UserSelectActivity.SelectionHolder.
 */
package com.selnotro.atwork.modules.group.module;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity.Scene;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity.SelectMode;
import com.selnotro.atwork.modules.voip.util.VoipHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class UserSelectControlAction
  implements Parcelable
{
  /**
   * Static CREATOR that Android uses to rebuild instances from a Parcel.
   */
  public static final Parcelable.Creator CREATOR = new UserSelectCreator();
  private SelectMode selectMode;
  private SelectToHandleAction handleAction;
  private List<? extends ShowListItem> selectedItems;
  private boolean allowSelectSelf;
  private boolean showSuggestive;
  private boolean suggestiveHideMe;
  private boolean hideSelf;
  private String bottomTip;
  private Scene scene;
  /**
   * Three states: null means not set, otherwise true or false, and the parcel format keeps all
   * three.
   */
  private Boolean sendAll;
  private ArrayList<? extends ShowListItem> extraItems;
  private int maxCount;
  private String maxTip;
  
  public UserSelectControlAction()
  {
    // Mask 8191 (0x1FFF) sets all thirteen bits, so every default applies: SELECT mode,
    // allowSelectSelf, suggestiveHideMe and hideSelf true, showSuggestive false, maxCount -1, and
    // null for the rest.
    this(null, null, null, false, false, false, false, null, null, null, null, 0, null, 8191, null);
  }
  
  public UserSelectControlAction(SelectMode selectMode, SelectToHandleAction handleAction, List<? extends ShowListItem> selectedItems, boolean allowSelectSelf, boolean showSuggestive, boolean suggestiveHideMe, boolean hideSelf, String bottomTip, Scene scene, Boolean sendAll, ArrayList<? extends ShowListItem> extraItems, int maxCount, String maxTip)
  {
    // selectMode must not be null, since writeToParcel calls name() on it.
    Intrinsics.checkParameterIsNotNull(selectMode, "selectMode");
    this.selectMode = selectMode;
    this.handleAction = handleAction;
    this.selectedItems = selectedItems;
    this.allowSelectSelf = allowSelectSelf;
    this.showSuggestive = showSuggestive;
    this.suggestiveHideMe = suggestiveHideMe;
    this.hideSelf = hideSelf;
    this.bottomTip = bottomTip;
    this.scene = scene;
    this.sendAll = sendAll;
    this.extraItems = extraItems;
    this.maxCount = maxCount;
    this.maxTip = maxTip;
  }
  
  // Each bit set in mask replaces the matching argument with its default value
  public UserSelectControlAction(SelectMode selectMode, SelectToHandleAction handleAction, List selectedItems, boolean allowSelectSelf, boolean showSuggestive, boolean suggestiveHideMe, boolean hideSelf, String bottomTip, Scene scene, Boolean sendAll, ArrayList extraItems, int maxCount, String maxTip, int mask, DefaultConstructorMarker marker)
  {
    this((mask & 1) != 0 ? SelectMode.SELECT : selectMode, (mask & 2) != 0 ? null : handleAction, (mask & 4) != 0 ? null : selectedItems, (mask & 8) != 0 ? true : allowSelectSelf, (mask & 0x10) != 0 ? false : showSuggestive, (mask & 0x20) != 0 ? true : suggestiveHideMe, (mask & 0x40) != 0 ? true : hideSelf, (mask & 0x80) != 0 ? null : bottomTip, (mask & 0x100) != 0 ? null : scene, (mask & 0x200) != 0 ? null : sendAll, (mask & 0x400) != 0 ? null : extraItems, (mask & 0x800) != 0 ? -1 : maxCount, (mask & 0x1000) != 0 ? null : maxTip);
  }
  
  public final SelectMode getSelectMode()
  {
    return selectMode;
  }
  
  public final void setSelectMode(SelectMode selectMode)
  {
    Intrinsics.checkParameterIsNotNull(selectMode, "<set-?>");
    this.selectMode = selectMode;
  }
  
  public final SelectToHandleAction getHandleAction()
  {
    return handleAction;
  }
  
  public final void setHandleAction(SelectToHandleAction handleAction)
  {
    this.handleAction = handleAction;
  }
  
  public final boolean isAllowSelectSelf()
  {
    return allowSelectSelf;
  }
  
  public final void setAllowSelectSelf(boolean allowSelectSelf)
  {
    this.allowSelectSelf = allowSelectSelf;
  }
  
  public final boolean isShowSuggestive()
  {
    return showSuggestive;
  }
  
  public final void setShowSuggestive(boolean showSuggestive)
  {
    this.showSuggestive = showSuggestive;
  }
  
  public final boolean isSuggestiveHideMe()
  {
    return suggestiveHideMe;
  }
  
  public final void setSuggestiveHideMe(boolean suggestiveHideMe)
  {
    this.suggestiveHideMe = suggestiveHideMe;
  }
  
  public final boolean isHideSelf()
  {
    return hideSelf;
  }
  
  public final String getBottomTip()
  {
    return bottomTip;
  }
  
  public final void setBottomTip(String bottomTip)
  {
    this.bottomTip = bottomTip;
  }
  
  public final Scene getScene()
  {
    return scene;
  }
  
  public final void setScene(Scene scene)
  {
    this.scene = scene;
  }
  
  public final Boolean getSendAll()
  {
    return sendAll;
  }
  
  public final void setSendAll(Boolean sendAll)
  {
    this.sendAll = sendAll;
  }
  
  public final ArrayList<? extends ShowListItem> getExtraItems()
  {
    return extraItems;
  }
  
  public final void setExtraItems(ArrayList<? extends ShowListItem> extraItems)
  {
    this.extraItems = extraItems;
  }
  
  public final List<ShowListItem> getSelectedItems()
  {
    return (List)selectedItems;
  }
  
  public final void setSelectedItems(List<? extends ShowListItem> value)
  {
    // The field is always replaced, but only a list CollectionUtil does not count as empty is also
    // passed to SelectionHolder, so setting an empty list does not update the holder.
    selectedItems = value;
    if (!CollectionUtil.isEmpty((Collection)value)) {
      UserSelectActivity.SelectionHolder.setSelected(value);
    }
  }
  
  public final int getMax()
  {
    // -1 means no explicit limit: the scene decides it
    if (-1 == maxCount)
    {
      // The null check is needed because a switch on a null enum throws NullPointerException.
      Scene currentScene = scene;
      if (currentScene != null)
      {
        // With maxCount -1, DISCUSSION gives 500, VOIP gives the configured
        // AppConfig.voipMaxMembers, and any other scene, or a missing one, gives no cap at all via
        // Integer.MAX_VALUE.
        switch (currentScene)
        {
        case DISCUSSION: 
          return 500;
        case VOIP: 
          return AppConfig.voipMaxMembers;
        default: 
          break;
        }
      }
      return Integer.MAX_VALUE;
    }
    // Any value other than -1, including 0 or other negatives, is returned unchanged.
    return maxCount;
  }
  
  public final void setMax(int maxCount)
  {
    this.maxCount = maxCount;
  }
  
  public final String getMaxTip()
  {
    // An explicit maxTip always wins; otherwise the message depends on the scene, as in getMax.
    if (maxTip == null)
    {
      Scene currentScene = scene;
      if (currentScene != null)
      {
        switch (currentScene)
        {
        case DISCUSSION: 
          // The discussion message is a fixed resource string with no number filled in.
          return AtworkApplication.appContext.getString(R.string.discussion_max_user_alert);
        case VOIP: 
        {
          int limit = AppConfig.voipMaxMembers;
          // When the user may select themselves and items are already chosen, the count handed to
          // VoipHelper drops by that many: with voipMaxMembers 9 and 2 selected items, it gets 7.
          if ((allowSelectSelf) && (selectedItems != null)) {
            limit = AppConfig.voipMaxMembers - selectedItems.size();
          }
          return VoipHelper.getVoipMaxTip(AtworkApplication.appContext, limit);
        }
        default: 
          break;
        }
      }
      // Other scenes fall back to a generic message built from getMax(); with maxCount -1 and no
      // scene, that number is Integer.MAX_VALUE.
      return AtworkApplication.appContext.getString(R.string.select_contact_max_tip, new Object[] { Integer.valueOf(getMax()) });
    }
    return maxTip;
  }
  
  @Override
  public final int describeContents()
  {
    return 0;
  }
  
  @Override
  public final void writeToParcel(Parcel parcel, int flags)
  {
    Intrinsics.checkParameterIsNotNull(parcel, "parcel");
    // The mode travels as its enum name and is restored with SelectMode.valueOf.
    parcel.writeString(selectMode.name());
    parcel.writeParcelable(handleAction, flags);
    List<? extends ShowListItem> items = selectedItems;
    if (items != null)
    {
      // Flag 1, then size, then the items, or a lone 0 for null, so null and empty lists survive
      // as different values.
      parcel.writeInt(1);
      parcel.writeInt(items.size());
      Iterator<? extends ShowListItem> iterator = items.iterator();
      while (iterator.hasNext())
      {
        ShowListItem item = iterator.next();
        parcel.writeParcelable(item, flags);
      }
    }
    else
    {
      parcel.writeInt(0);
    }
    parcel.writeInt(allowSelectSelf ? 1 : 0);
    parcel.writeInt(showSuggestive ? 1 : 0);
    parcel.writeInt(suggestiveHideMe ? 1 : 0);
    parcel.writeInt(hideSelf ? 1 : 0);
    parcel.writeString(bottomTip);
    Scene currentScene = scene;
    // Scene is nullable, so a flag precedes its name, and the reader only reads a name after a 1.
    if (currentScene != null)
    {
      parcel.writeInt(1);
      parcel.writeString(currentScene.name());
    }
    else
    {
      parcel.writeInt(0);
    }
    Boolean currentSendAll = sendAll;
    // Two ints when present (the flag, then 1 or 0) and one int for null, so the reader can
    // restore null, true and false.
    if (currentSendAll != null)
    {
      parcel.writeInt(1);
      int sendAllValue;
      if (currentSendAll.booleanValue()) {
        sendAllValue = 1;
      } else {
        sendAllValue = 0;
      }
      parcel.writeInt(sendAllValue);
    }
    else
    {
      parcel.writeInt(0);
    }
    ArrayList<? extends ShowListItem> extras = extraItems;
    if (extras != null)
    {
      parcel.writeInt(1);
      parcel.writeInt(extras.size());
      Iterator<? extends ShowListItem> extraIterator = extras.iterator();
      while (extraIterator.hasNext())
      {
        ShowListItem extra = extraIterator.next();
        parcel.writeParcelable(extra, flags);
      }
    }
    else
    {
      parcel.writeInt(0);
    }
    // The raw maxCount is written, not getMax(), so the -1 sentinel survives and the receiving
    // side resolves it from the scene again.
    parcel.writeInt(maxCount);
    parcel.writeString(maxTip);
  }
  
  public static final class UserSelectCreator
    implements Parcelable.Creator
  {
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
      Intrinsics.checkParameterIsNotNull(parcel, "in");
      SelectMode selectMode = SelectMode.valueOf(parcel.readString());
      // Read in the same position as written: right after the mode and before the selected items.
      SelectToHandleAction handleAction = (SelectToHandleAction)parcel.readParcelable(UserSelectControlAction.class.getClassLoader());
      ArrayList<ShowListItem> selectedItems = null;
      if (parcel.readInt() != 0)
      {
        int size = parcel.readInt();
        selectedItems = new ArrayList<>(size);
        // Reads exactly size items, so size 0 yields an empty list, not null.
        for (int index = 0; index != size; index++) {
          selectedItems.add((ShowListItem)parcel.readParcelable(UserSelectControlAction.class.getClassLoader()));
        }
      }
      boolean allowSelectSelf;
      if (parcel.readInt() != 0) {
        allowSelectSelf = true;
      } else {
        allowSelectSelf = false;
      }
      boolean showSuggestive;
      if (parcel.readInt() != 0) {
        showSuggestive = true;
      } else {
        showSuggestive = false;
      }
      boolean suggestiveHideMe;
      if (parcel.readInt() != 0) {
        suggestiveHideMe = true;
      } else {
        suggestiveHideMe = false;
      }
      boolean hideSelf;
      if (parcel.readInt() != 0) {
        hideSelf = true;
      } else {
        hideSelf = false;
      }
      String bottomTip = parcel.readString();
      Scene scene;
      if (parcel.readInt() != 0) {
        scene = Scene.valueOf(parcel.readString());
      } else {
        scene = null;
      }
      Boolean sendAll;
      if (parcel.readInt() != 0) {
        // The inner int is the value itself, with nonzero meaning true.
        sendAll = Boolean.valueOf(parcel.readInt() != 0);
      } else {
        sendAll = null;
      }
      ArrayList<ShowListItem> extraItems = null;
      if (parcel.readInt() != 0)
      {
        int size = parcel.readInt();
        extraItems = new ArrayList<>(size);
        for (int index = 0; index != size; index++) {
          extraItems.add((ShowListItem)parcel.readParcelable(UserSelectControlAction.class.getClassLoader()));
        }
      }
      int maxCount = parcel.readInt();
      String maxTip = parcel.readString();
      // Arguments are passed in constructor order, which matches the read order above.
      return new UserSelectControlAction(selectMode, handleAction, selectedItems, allowSelectSelf, showSuggestive, suggestiveHideMe, hideSelf, bottomTip, scene, sendAll, extraItems, maxCount, maxTip);
    }
    
    @Override
    public final Object[] newArray(int size)
    {
      return new UserSelectControlAction[size];
    }
  }
}
