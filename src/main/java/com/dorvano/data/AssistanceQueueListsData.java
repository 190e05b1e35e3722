/*
 * Immutable snapshot of the assistance queue lists: groups, experts and phone numbers that arrive
 * together. Group and Expert are value objects with final fields, and their equality and hash
 * cover every stored field, including a Status decoded from its network string by
 * Status.getFromNetworkValue. Expert also derives two display names through ParameterizedLazy
 * holders that receive the Expert itself as the parameter. The outer constructor copies each
 * incoming list into an unmodifiable list, so later changes to the caller's lists do not show
 * through the public fields.
 */
package com.dorvano.data;

import com.dorvano.roots.AppObject;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AssistanceQueueListsData extends AppObject
{

    //--------------------------------------------------------------------------
    // Public Constants
    //--------------------------------------------------------------------------

    public static enum Status
    {
        /**
         * Each constant carries the exact string used on the wire, and getFromNetworkValue matches
         * against these strings, so they must stay distinct.
         */
        BUSY("busy"), OFFLINE("offline"), ONLINE("online");
        public static Status getFromNetworkValue(String networkValue)
        {
            // Null input short-circuits to null; otherwise the match uses case-sensitive
            // String.equals, so "online" finds ONLINE while "Online" matches no constant.
            return (networkValue == null) ? null : Utilities.seekEnumValue(values(), s -> s.networkValue.equals(networkValue));
        }
        private Status(String networkValue) {this.networkValue = networkValue;}
        public final String networkValue;
    }

    public static class Group extends AppObject
    {
        /**
         * All four values are stored exactly as given, with no checks.
         */
        public Group(String identifier, String name, String infoText, Status status)
        {
           super(false);
            this.identifier = identifier;
            this.infoText = infoText;
            this.name = name;
            this.status = status;
        }
        /**
         * Two groups are equal only when their status matches (identity comparison is correct for
         * enum constants) and identifier, info text and name all match; the instanceof test also
         * rejects null.
         */
        @Override
        public boolean equals(Object other)
        {
            if (!(other instanceof Group)) return false;
            else if (this == other) return true;
            Group that = (Group)other;
            return ((this.status == that.status) &&
                    Utilities.areObjectsEqual(this.identifier, that.identifier) &&
                    Utilities.areObjectsEqual(this.infoText, that.infoText) &&
                    Utilities.areObjectsEqual(this.name, that.name));
        }
        /**
         * Sums the hashes of the same four fields that equals compares, so equal groups hash
         * alike; when adding a field, update both methods together.
         */
        @Override
        public int hashCode()
        {
            return (Utilities.hashCode(this.identifier) +
                    Utilities.hashCode(this.infoText) +
                    Utilities.hashCode(this.name) +
                    Utilities.hashCode(this.status));
        }
        public final String identifier;
        public final String infoText;
        public final String name;
        public final Status status;
    }

    /**
     * Queue expert with email, first and last name and a presence status; equality covers these
     * four fields but not the derived full names.
     */
    public static class Expert extends AppObject
    {
        public Expert(String email, String firstName, String lastName, Status status)
        {
            super(false);
            // The lazy holders are built before the name fields are assigned; this works because
            // each holder receives the Expert when get is called rather than capturing the names
            // here.
            _fullName = ParameterizedLazy.newInstance(expert -> composeFullName(expert.firstName, expert.lastName));
            _fullNameByLastName = ParameterizedLazy.newInstance(expert -> composeFullNameByLastName(expert.firstName, expert.lastName));
            this.email = email;
            this.firstName = firstName;
            this.lastName = lastName;
            this.status = status;
        }
        /**
         * Passes this instance to the lazy holder, so the name is built by composeFullName from
         * this expert's first and last names.
         */
        public String getFullName()
        {
            return _fullName.get(this);
        }
        public String getFullNameByLastName()
        {
            return _fullNameByLastName.get(this);
        }
        /**
         * Same rule as Group.equals: status by identity, plus comparison of email, first name and
         * last name.
         */
        @Override
        public boolean equals(Object other)
        {
            if (!(other instanceof Expert)) return false;
            else if (this == other) return true;
            Expert that = (Expert)other;
            return ((this.status == that.status) &&
                    Utilities.areObjectsEqual(this.email, that.email) &&
                    Utilities.areObjectsEqual(this.firstName, that.firstName) &&
                    Utilities.areObjectsEqual(this.lastName, that.lastName));
        }
        @Override
        public int hashCode()
        {
            return (Utilities.hashCode(this.email) +
                    Utilities.hashCode(this.firstName) +
                    Utilities.hashCode(this.lastName) +
                    Utilities.hashCode(this.status));
        }
        public final String email;
        public final String firstName;
        private final ParameterizedLazy<String, Expert> _fullName;
        private final ParameterizedLazy<String, Expert> _fullNameByLastName;
        public final String lastName;
        public final Status status;
        /**
         * Joins the names through Strings.newStringFromPersonName with no middle name, and
         * substitutes an empty string when that result is null.
         */
        protected static String composeFullName(String firstName, String lastName)
        {
            return Utilities.replaceIfNull(Strings.newStringFromPersonName(firstName, null, lastName), "");
        }
        /**
         * Builds a "last, first" label. With first "Ann" and last "Lee" it returns "Lee, Ann". An
         * empty or null first name returns the last name unchanged, which may itself be null, and
         * an empty last name returns just the first name.
         */
        protected static String composeFullNameByLastName(String firstName, String lastName)
        {
            if (Strings.isNullOrEmptyString(firstName)) return lastName;
            else if (!Strings.isNullOrEmptyString(lastName)) return String.format(Locale.getDefault(), "%s, %s", lastName, firstName);
            else return firstName;
        }
    }

    //--------------------------------------------------------------------------
    // Public Instances Properties
    //--------------------------------------------------------------------------

    public AssistanceQueueListsData(List<Group> groups, List<Expert> experts, List<String> phones)
    {
        super(false);
        // The lists must be non-null, because new ArrayList throws on null. Each copy is shallow,
        // and the unmodifiable wrapper makes the public field read-only.
        this.experts = Collections.unmodifiableList(new ArrayList<>(experts));
        this.groups = Collections.unmodifiableList(new ArrayList<>(groups));
        this.phones = Collections.unmodifiableList(new ArrayList<>(phones));
    }

    public final List<Expert> experts;
    public final List<Group> groups;
    public final List<String> phones;

}
