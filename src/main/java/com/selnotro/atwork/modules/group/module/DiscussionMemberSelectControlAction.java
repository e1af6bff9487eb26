/*
 * Carries the settings for a discussion member picker (a title, the already chosen ShowListItem
 * entries, a cap and an enabled flag) between Android components as a Parcelable. writeToParcel
 * and DiscussionMemberCreator.createFromParcel must agree on one field order: title, a list
 * presence flag, then size and items, then the cap and the flag. Setting the chosen items also
 * passes a non-empty list to UserSelectActivity.SelectionHolder, so that holder and this object
 * share the selection.
 */
package com.selnotro.atwork.modules.group.module;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class DiscussionMemberSelectControlAction
  implements Parcelable
{
  /**
   * Android looks up this static CREATOR field to rebuild instances from a Parcel.
   */
  public static final Parcelable.Creator CREATOR = new DiscussionMemberCreator();
  private String title;
  /**
   * May be null; the parcel format keeps null apart from an empty list.
   */
  private List<? extends ShowListItem> selectedItems;
  private int maxCount;
  private boolean enabled;
  
  public DiscussionMemberSelectControlAction()
  {
    // Mask 15 sets all four bits, so this yields a null title, null items, maxCount -1 and enabled
    // false.
    this(null, null, 0, false, 15, null);
  }
  
  public DiscussionMemberSelectControlAction(String title, List<? extends ShowListItem> selectedItems, int maxCount, boolean enabled)
  {
    this.title = title;
    this.selectedItems = selectedItems;
    this.maxCount = maxCount;
    this.enabled = enabled;
  }
  
  // Each bit set in mask replaces the matching argument with its default value
  public DiscussionMemberSelectControlAction(String title, List selectedItems, int maxCount, boolean enabled, int mask, DefaultConstructorMarker marker)
  {
    this((mask & 1) != 0 ? null : title, (mask & 2) != 0 ? null : selectedItems, (mask & 4) != 0 ? -1 : maxCount, (mask & 8) != 0 ? false : enabled);
  }
  
  public final String getTitle()
  {
    return title;
  }
  
  public final void setTitle(String title)
  {
    this.title = title;
  }
  
  public final void setSelectedItems(List<? extends ShowListItem> value)
  {
    // The field is always replaced, but a value CollectionUtil counts as empty is not passed to
    // the holder, so the holder is not updated in that case.
    selectedItems = value;
    if (!CollectionUtil.isEmpty((Collection)value)) {
      UserSelectActivity.SelectionHolder.saveSelection(value);
    }
  }
  
  public final int getMaxCount()
  {
    return maxCount;
  }
  
  public final void setMaxCount(int maxCount)
  {
    this.maxCount = maxCount;
  }
  
  public final boolean isEnabled()
  {
    return enabled;
  }
  
  public final void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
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
    parcel.writeString(title);
    List<? extends ShowListItem> items = selectedItems;
    if (items != null)
    {
      // 1 marks a present list so the reader can restore null apart from empty; the size follows
      // so the reader knows how many items to read.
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
    parcel.writeInt(maxCount);
    parcel.writeInt(enabled ? 1 : 0);
  }
  
  public static final class DiscussionMemberCreator
    implements Parcelable.Creator
  {
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
      Intrinsics.checkParameterIsNotNull(parcel, "in");
      String title = parcel.readString();
      ArrayList<ShowListItem> items = null;
      int hasItems = parcel.readInt();
      if (hasItems != 0)
      {
        int size = parcel.readInt();
        ArrayList<ShowListItem> readItems = new ArrayList<>(size);
        for (int index = 0;; index++)
        {
          // Assigned before the exit check, so a present list of size 0 comes back as an empty
          // list rather than null.
          items = readItems;
          if (index == size) {
            break;
          }
          // Each item is read with this class's class loader, in the same order as the
          // writeParcelable call for each item on the write side.
          readItems.add((ShowListItem)parcel.readParcelable(DiscussionMemberSelectControlAction.class.getClassLoader()));
        }
      }
      int maxCount = parcel.readInt();
      boolean enabled;
      // Booleans travel as ints, and any nonzero value reads as true.
      if (parcel.readInt() != 0) {
        enabled = true;
      } else {
        enabled = false;
      }
      return new DiscussionMemberSelectControlAction(title, items, maxCount, enabled);
    }
    
    @Override
    public final Object[] newArray(int size)
    {
      return new DiscussionMemberSelectControlAction[size];
    }
  }
}
