/*
 * Base type for per-contact message formatters: a subclass says which contacts and messages it
 * applies to, then changes the Spannable text in place.
 */
package ru.ralnerel.reborn.util.format;

import android.text.Spannable;
import android.text.Spanned;

import ru.ralnerel.reborn.data.Contact;

/**
 * Base class for message formatters
 */
public abstract class MessageSpanner {
  public MessageSpanner() {
  }

  public abstract boolean isApplicableForContact(Contact contact);

  public abstract boolean isApplicableForMessage(Spanned spanMe);

  public abstract void formatIncomingMessage(Spannable spanMe, Contact rawContact);

  public abstract void formatOutgoingMessage(Spannable spanMe, Contact rawContact);
}
