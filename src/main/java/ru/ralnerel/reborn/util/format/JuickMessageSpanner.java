/*
 * Message spanner matched to one contact by exact UIN; it accepts every message, and outgoing text
 * is formatted exactly like incoming text.
 */
package ru.ralnerel.reborn.util.format;

import android.text.Spannable;
import android.text.Spanned;

import ru.ralnerel.reborn.data.Contact;

/**
 * Message spanner for the juick contact
 */
public class JuickMessageSpanner extends MessageSpanner {
  public JuickMessageSpanner() {
  }

  @Override
  public boolean isApplicableForContact(Contact contact) {
    // The constant is the receiver, so a null UIN yields false instead of an exception.
    return "juick@juick.com".equals(contact.getUin());
  }

  @Override
  public boolean isApplicableForMessage(Spanned spanMe) {
    return true;
  }

  @Override
  public void formatIncomingMessage(Spannable spanMe, Contact rawContact) {

  }

  @Override
  public void formatOutgoingMessage(Spannable spanMe, Contact rawContact) {
    formatIncomingMessage(spanMe, rawContact);
  }
}
