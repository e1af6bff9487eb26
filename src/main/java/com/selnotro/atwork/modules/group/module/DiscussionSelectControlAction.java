/*
 * Holds the options for a discussion selection screen (a maximum, an optional limit message, a
 * view title, whether entries are checkable, a follow-up SelectToHandleAction and preselected ids)
 * and moves them across Android components as a Parcelable. writeToParcel writes max, maxTip,
 * viewTitle, checkable, handleAction and the id list in that order, and DiscussionSelectCreator
 * reads them back in the same order. getMaxTip builds a default message from max when no explicit
 * tip was set.
 */
package com.selnotro.atwork.modules.group.module;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;

import java.util.List;

public final class DiscussionSelectControlAction
  implements Parcelable
{
  public static final Parcelable.Creator CREATOR = new DiscussionSelectCreator();
  private int max;
  private String maxTip;
  private String viewTitle;
  private boolean checkable;
  private SelectToHandleAction handleAction;
  private List<String> selectedIds;
  
  public DiscussionSelectControlAction()
  {
    // Mask 63 sets all six bits: max -1, no tip, empty view title, checkable true, no handle
    // action and no selected ids.
    this(0, null, null, false, null, null, 63, null);
  }
  
  public DiscussionSelectControlAction(int max, String maxTip, String viewTitle, boolean checkable, SelectToHandleAction handleAction, List<String> selectedList)
  {
    // viewTitle is the one argument that must not be null; Kotlin's check throws when it is.
    Intrinsics.checkParameterIsNotNull(viewTitle, "viewTitle");
    this.max = max;
    this.maxTip = maxTip;
    this.viewTitle = viewTitle;
    this.checkable = checkable;
    this.handleAction = handleAction;
    this.selectedIds = selectedList;
  }
  
  // Each bit set in mask replaces the matching argument with its default value
  public DiscussionSelectControlAction(int max, String maxTip, String viewTitle, boolean checkable, SelectToHandleAction handleAction, List selectedList, int mask, DefaultConstructorMarker marker)
  {
    this((mask & 1) != 0 ? -1 : max, (mask & 2) != 0 ? null : maxTip, (mask & 4) != 0 ? "" : viewTitle, (mask & 8) != 0 ? true : checkable, (mask & 0x10) != 0 ? null : handleAction, (mask & 0x20) != 0 ? null : selectedList);
  }
  
  public final int getMax()
  {
    return max;
  }
  
  public final void setMax(int max)
  {
    this.max = max;
  }
  
  public final String getViewTitle()
  {
    return viewTitle;
  }
  
  public final void setViewTitle(String viewTitle)
  {
    Intrinsics.checkParameterIsNotNull(viewTitle, "<set-?>");
    this.viewTitle = viewTitle;
  }
  
  public final boolean isCheckable()
  {
    return checkable;
  }
  
  public final void setCheckable(boolean checkable)
  {
    this.checkable = checkable;
  }
  
  public final SelectToHandleAction getHandleAction()
  {
    return handleAction;
  }
  
  public final void setHandleAction(SelectToHandleAction handleAction)
  {
    this.handleAction = handleAction;
  }
  
  public final List<String> getSelectedIds()
  {
    return selectedIds;
  }
  
  public final void setSelectedIds(List<String> selectedIds)
  {
    this.selectedIds = selectedIds;
  }
  
  public final void setMaxTip(String maxTip)
  {
    this.maxTip = maxTip;
  }
  
  public final String getMaxTip()
  {
    // A null tip means no custom text, so the select_contact_max_tip resource is formatted with
    // the current max; max 20 puts 20 into that string. Callers therefore get either the custom
    // text or this generated one.
    if (maxTip == null) {
      return AtworkApplication.appContext.getString(R.string.select_contact_max_tip, new Object[] { Integer.valueOf(max) });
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
    parcel.writeInt(max);
    parcel.writeString(maxTip);
    parcel.writeString(viewTitle);
    parcel.writeInt(checkable ? 1 : 0);
    // The handle action is written as a nested Parcelable, so its own class decides its layout; a
    // null value is written as a null marker.
    parcel.writeParcelable(handleAction, flags);
    // writeStringList records null distinctly, so createStringArrayList below returns null for a
    // null list rather than an empty one.
    parcel.writeStringList(selectedIds);
  }
  
  public static final class DiscussionSelectCreator
    implements Parcelable.Creator
  {
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
      Intrinsics.checkParameterIsNotNull(parcel, "in");
      int max = parcel.readInt();
      String maxTip = parcel.readString();
      String viewTitle = parcel.readString();
      boolean checkable;
      if (parcel.readInt() != 0) {
        checkable = true;
      } else {
        checkable = false;
      }
      // The last two arguments are read in place, in the order they were written: the handle
      // action with this class's loader, then the id list.
      return new DiscussionSelectControlAction(max, maxTip, viewTitle, checkable, (SelectToHandleAction)parcel.readParcelable(DiscussionSelectControlAction.class.getClassLoader()), parcel.createStringArrayList());
    }
    
    @Override
    public final Object[] newArray(int size)
    {
      return new DiscussionSelectControlAction[size];
    }
  }
}
