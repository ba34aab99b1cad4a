/*
 * Represents a contact of type TEMPORARY that carries search-style details: account name,
 * nickname, first and last name, gender and age. setAccountName keeps the inherited uin equal to
 * the account name. The getters fall back to other fields when a value is empty: the nickname
 * falls back to the account name, and the real name is joined from its parts.
 */
package ru.ralnerel.reborn.data;

import android.text.TextUtils;

import ru.ralnerel.reborn.util.DebugHelper;

public class TemporaryContact extends Contact {

    private String accountName = "";

    private String nickname = "";

    private String firstName = "";

    private String lastName = "";

    /**
     * Zero counts as unset here; hasAdditionalInfo checks for it.
     */
    private int gender = 0;

    private int age = 0;

    public TemporaryContact() {
        setType(ContactType.TEMPORARY);
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
        // The account name is also written to the inherited uin, so the two stay equal when set
        // through this method.
        this.setUin(accountName);
    }

    public String getNickname() {
        // Falls back to the account name when the nickname is null or "". For example, if nickname
        // is "" and accountName is "bob", this returns "bob".
        return !TextUtils.isEmpty(nickname) ? this.nickname : accountName;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public boolean hasRealName() {
        return !TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName);
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void dump() {
        // Writes each field as a separate debug line, using the simple class name as the tag.
        DebugHelper.d(this.getClass().getSimpleName(), accountName);
        DebugHelper.d(this.getClass().getSimpleName(), nickname);
        DebugHelper.d(this.getClass().getSimpleName(), firstName);
        DebugHelper.d(this.getClass().getSimpleName(), lastName);
        DebugHelper.d(this.getClass().getSimpleName(), Integer.toString(gender));
        DebugHelper.d(this.getClass().getSimpleName(), Integer.toString(age));
    }

    public boolean hasAdditionalInfo() {
        // Returns true when either number is non-zero.
        return age != 0 || gender != 0;
    }

    public String getAdditionalInfoString() {
        return "";
    }

    public String getRealName() {
        // For example, "Ann" and "Lee" give "Ann Lee". An empty first name gives just "Lee". "Ann"
        // with an empty last name gives "Ann " with a trailing space.
        return !TextUtils.isEmpty(firstName) ? firstName + " " + lastName : lastName;
    }

}
