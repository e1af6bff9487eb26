/*
 * Describes a message transfer as a SelectToHandleAction: whether messages are forwarded or sent,
 * which ChatMessage entries go, whether a new discussion must be created and a selection cap. It
 * keeps its own max alongside the inherited one and routes getMax and setMax to its own copy,
 * which equals, hashCode, toString, copy and parceling all read. writeToParcel and
 * TransferMessageCreator share a fixed layout: mode name, list flag, size and serialized messages,
 * creation flag, then max. copy and copy$default build altered instances without changing the
 * original.
 */
package com.selnotro.atwork.modules.group.module;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TransferMessageControlAction
  extends SelectToHandleAction
{
  public static final Parcelable.Creator CREATOR = new TransferMessageCreator();
  private SendMode sendMode;
  private List<? extends ChatMessage> sendMessageList;
  private boolean needCreateDiscussion;
  /**
   * Shadows the parent's max; the constructor gives both the same value, but setMax below only
   * changes this one.
   */
  private int max;
  
  public TransferMessageControlAction()
  {
    // Mask 15 sets all four bits: FORWARD, no messages, no new discussion and max -1.
    this(null, null, false, 0, 15, null);
  }
  
  public TransferMessageControlAction(SendMode sendMode, List<? extends ChatMessage> sendMessageList, boolean needCreateDiscussion, int max)
  {
    super(max);
    // sendMode must not be null, since writeToParcel later calls name() on it.
    Intrinsics.checkParameterIsNotNull(sendMode, "sendMode");
    this.sendMode = sendMode;
    this.sendMessageList = sendMessageList;
    this.needCreateDiscussion = needCreateDiscussion;
    this.max = max;
  }
  
  // Each bit set in mask replaces the matching argument with its default value
  public TransferMessageControlAction(SendMode sendMode, List sendMessageList, boolean needCreateDiscussion, int max, int mask, DefaultConstructorMarker marker)
  {
    this((mask & 1) != 0 ? SendMode.FORWARD : sendMode, (mask & 2) != 0 ? null : sendMessageList, (mask & 4) != 0 ? false : needCreateDiscussion, (mask & 8) != 0 ? -1 : max);
  }
  
  public final SendMode getSendMode()
  {
    return sendMode;
  }
  
  public final void setSendMode(SendMode sendMode)
  {
    Intrinsics.checkParameterIsNotNull(sendMode, "<set-?>");
    this.sendMode = sendMode;
  }
  
  public final List<ChatMessage> getSendMessageList()
  {
    return (List)sendMessageList;
  }
  
  public final void setSendMessageList(List<? extends ChatMessage> sendMessageList)
  {
    this.sendMessageList = sendMessageList;
  }
  
  public final boolean isNeedCreateDiscussion()
  {
    return needCreateDiscussion;
  }
  
  @Override
  public int getMax()
  {
    return max;
  }
  
  @Override
  public void setMax(int max)
  {
    this.max = max;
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
    // The mode travels as its enum name and is turned back with SendMode.valueOf, so both sides
    // must share the same constant names.
    parcel.writeString(sendMode.name());
    List<? extends ChatMessage> messages = sendMessageList;
    if (messages != null)
    {
      parcel.writeInt(1);
      parcel.writeInt(messages.size());
      Iterator<? extends ChatMessage> iterator = messages.iterator();
      while (iterator.hasNext())
      {
        ChatMessage message = iterator.next();
        // Messages go through Java serialization rather than Parcelable and are read back with
        // readSerializable in the same order.
        parcel.writeSerializable(message);
      }
    }
    else
    {
      parcel.writeInt(0);
    }
    parcel.writeInt(needCreateDiscussion ? 1 : 0);
    parcel.writeInt(max);
  }
  
  // Each bit set in mask keeps the matching value of the given action
  public static TransferMessageControlAction copy$default(TransferMessageControlAction action, SendMode sendMode, List sendMessageList, boolean needCreateDiscussion, int max, int mask, Object marker)
  {
    // Example: mask 8 with max 5 ignores the 5 and keeps action.getMax(), while the other three
    // values come from the arguments.
    return action.copy((mask & 1) != 0 ? action.sendMode : sendMode, (mask & 2) != 0 ? action.sendMessageList : sendMessageList, (mask & 4) != 0 ? action.needCreateDiscussion : needCreateDiscussion, (mask & 8) != 0 ? action.getMax() : max);
  }
  
  public final TransferMessageControlAction copy(SendMode sendMode, List<? extends ChatMessage> sendMessageList, boolean needCreateDiscussion, int max)
  {
    Intrinsics.checkParameterIsNotNull(sendMode, "sendMode");
    return new TransferMessageControlAction(sendMode, sendMessageList, needCreateDiscussion, max);
  }
  
  @Override
  public boolean equals(Object other)
  {
    if (this != other) {
      if ((other instanceof TransferMessageControlAction))
      {
        TransferMessageControlAction action = (TransferMessageControlAction)other;
        // Two actions are equal when mode, message list, creation flag and getMax all match; the
        // lists are compared with their own equals.
        if ((Intrinsics.areEqual(sendMode, action.sendMode)) && (Intrinsics.areEqual(sendMessageList, action.sendMessageList)) && (needCreateDiscussion == action.needCreateDiscussion) && (getMax() == action.getMax())) {
          return true;
        }
      }
      return false;
    }
    return true;
  }
  
  @Override
  public int hashCode()
  {
    // The result is ((mode hash * 31 + list hash) * 31 + flag) * 31 + max, with null counting as 0
    // and the flag as 1 or 0; for example mode hash 2, null list, flag true and max 3 give ((62 +
    // 0) * 31 + 1) * 31 + 3 = 59616.
    SendMode mode = sendMode;
    int listHash = 0;
    int result;
    if (mode != null) {
      result = mode.hashCode();
    } else {
      result = 0;
    }
    List<? extends ChatMessage> messages = sendMessageList;
    if (messages != null) {
      listHash = messages.hashCode();
    }
    result = (result * 31 + listHash) * 31;
    boolean needCreate = needCreateDiscussion;
    int needCreateHash = 0;
    if (needCreate) {
      needCreateHash = 1;
    }
    return (result + needCreateHash) * 31 + getMax();
  }
  
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("TransferMessageControlAction(sendMode=");
    builder.append(sendMode);
    builder.append(", sendMessageList=");
    builder.append(sendMessageList);
    builder.append(", isNeedCreateDiscussion=");
    builder.append(needCreateDiscussion);
    builder.append(", max=");
    builder.append(getMax());
    builder.append(")");
    return builder.toString();
  }
  
  public static final class TransferMessageCreator
    implements Parcelable.Creator
  {
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
      Intrinsics.checkParameterIsNotNull(parcel, "in");
      SendMode sendMode = SendMode.valueOf(parcel.readString());
      ArrayList<ChatMessage> messages = null;
      int hasMessages = parcel.readInt();
      if (hasMessages != 0)
      {
        int size = parcel.readInt();
        ArrayList<ChatMessage> readMessages = new ArrayList<>(size);
        int index = 0;
        for (;;)
        {
          // Assigned before the exit check, so a present but empty list is restored as an empty
          // list, not null.
          messages = readMessages;
          if (index == size) {
            break;
          }
          readMessages.add((ChatMessage)parcel.readSerializable());
          index++;
        }
      }
      boolean needCreateDiscussion;
      if (parcel.readInt() != 0) {
        needCreateDiscussion = true;
      } else {
        needCreateDiscussion = false;
      }
      // The final int is max, read last because it was written last.
      return new TransferMessageControlAction(sendMode, messages, needCreateDiscussion, parcel.readInt());
    }
    
    @Override
    public final Object[] newArray(int size)
    {
      return new TransferMessageControlAction[size];
    }
  }
}
