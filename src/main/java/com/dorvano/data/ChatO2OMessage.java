/*
 * Models a one-to-one chat message: its author, date, identifiers, delivery state, kind and
 * content, which is an image or text with a language and per-language translations. Assigning text
 * through setText runs parseText, which finds the first web URL in the text and keeps it with its
 * character range. toChatMessage and fromChatMessage convert to and from the ChatMessage form,
 * matching state and type through their persistence values. copy duplicates the metadata and only
 * the content that belongs to the message's type.
 */
package com.dorvano.data;

import android.net.Uri;

import androidx.core.util.PatternsCompat;

import com.dorvano.roots.AppObject;
import com.jackfelle.jfkit.data.Copying;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

public class ChatO2OMessage extends AppObject implements Copying {

    // MARK: static classes

    public static class Author extends AppObject implements Copying {

        private String  _firstName;
        private String  _identifier;
        private String  _lastName;
        private boolean _operator;

        // MARK: accessors

        public String getDisplayName() {

            String fullName = this.getFullName();

            // Falls back to the identifier only when the full name is null; an empty full name is
            // returned as it is.
            return (fullName == null) ? this.getIdentifier() : fullName;
        }

        public String getFirstName() {
            return this._firstName;
        }

        public void setFirstName(String firstName) {
            this._firstName = firstName;
        }

        public String getFullName() {
            // The middle name is passed as null; Strings.newStringFromPersonName does the joining
            // of first and last name.
            return Strings.newStringFromPersonName(this.getFirstName(), null, this.getLastName());
        }

        public String getIdentifier() {
            return this._identifier;
        }

        public void setIdentifier(String identifier) {
            this._identifier = identifier;
        }

        public String getLastName() {
            return this._lastName;
        }

        public void setLastName(String lastName) {
            this._lastName = lastName;
        }

        public boolean isOperator() {
            return this._operator;
        }

        public void setOperator(boolean operator) {
            this._operator = operator;
        }

        // MARK: constructors

        public Author() {
            super(false);
        }

        // MARK: Copying

        @Override public Author copy() {

            Author copy = new Author();

            // Every field is an immutable String or a boolean, so plain assignment already yields
            // an independent copy.
            copy._firstName  = this._firstName;
            copy._identifier = this._identifier;
            copy._lastName   = this._lastName;
            copy._operator   = this._operator;

            return copy;
        }
    }

    // MARK: enums

    public enum State {

        /**
         * Persistence values do not follow declaration order (SERVER is 1, FAILED is 2), so
         * ordinal() must never stand in for getPersistenceValue when storing or reading states.
         */
        NOT_SENT("NotSent", 0),
        FAILED("Failed", 2),
        SERVER("Server", 1),
        SENT("Sent", 3),
        VIEWED("Viewed", 4),
        DOUBLE_VIEWED("DoubleViewed", 5);

        private String _networkString;

        public String getNetworkString() {
            return this._networkString;
        }

        private int _persistenceValue;

        public int getPersistenceValue() {
            return this._persistenceValue;
        }

        private State(String aNetworkString, int aPersistenceValue) {
            this._networkString    = aNetworkString;
            this._persistenceValue = aPersistenceValue;
        }

        // MARK: static methods

        public static State getFromNetworkString(String aNetworkString) {

            // A null or empty string returns null without scanning; matching uses equals, so it is
            // case-sensitive.
            if (!Strings.isNullOrEmptyString(aNetworkString)) {

                for (State state : State.values()) {

                    if (state.getNetworkString().equals(aNetworkString)) {
                        return state;
                    }
                }
            }

            return null;
        }

        public static State getFromPersistenceValue(int aPersistenceValue) {

            for (State state : State.values()) {

                if (state.getPersistenceValue() == aPersistenceValue) {
                    return state;
                }
            }

            return null;
        }
    }

    public enum Type {

        /**
         * Three constants share the network string "Text"; only their persistence values 0, 2 and
         * 4 keep them apart. WRITING uses -1.
         */
        AUDIO("Audio", 3),
        IMAGE("Image", 1),
        LEGACY_LINK("Text", 2),
        LEGACY_TEXT("Text", 0),
        TEXT("Text", 4),
        WRITING("Writing", -1);

        private String _networkString;

        public String getNetworkString() {
            return this._networkString;
        }

        private int _persistenceValue;

        public int getPersistenceValue() {
            return this._persistenceValue;
        }

        private Type(String aNetworkString, int aPersistenceValue) {
            this._networkString    = aNetworkString;
            this._persistenceValue = aPersistenceValue;
        }

        // MARK: static methods

        public static Type getFromNetworkString(String aNetworkString) {

            if (!Strings.isNullOrEmptyString(aNetworkString)) {

                for (Type type : Type.values()) {

                    // Constants are scanned in declaration order, so for "Text" the first match is
                    // LEGACY_LINK, which the switch turns into TEXT; network parsing therefore
                    // never yields a legacy type.
                    if (type.getNetworkString().equals(aNetworkString)) {

                        switch (type) {
                            case LEGACY_TEXT: {
                                return TEXT;
                            }
                            case LEGACY_LINK: {
                                return TEXT;
                            }
                            default: {
                                return type;
                            }
                        }
                    }
                }
            }

            return null;
        }

        public static Type getFromPersistenceValue(int aPersistenceValue) {

            // Unlike network parsing, this lookup does return LEGACY_TEXT for 0 and LEGACY_LINK
            // for 2, so stored legacy messages keep their original type.
            for (Type type : Type.values()) {

                if (type.getPersistenceValue() == aPersistenceValue) {
                    return type;
                }
            }

            return null;
        }
    }

    // MARK: instance variables

    private Author _author;

    public Author getAuthor() {
        return this._author;
    }

    public void setAuthor(Author author) {
        this._author = author;
    }

    /**
     * Set to the moment the object is created; fromChatMessage overwrites it with the stored date.
     */
    private Date _date = new Date();

    public Date getDate() {
        return this._date;
    }

    public void setDate(Date date) {
        this._date = date;
    }

    private String _identifier = "";

    public String getIdentifier() {
        return this._identifier;
    }

    public void setIdentifier(String identifier) {
        this._identifier = identifier;
    }

    private String _roomID = "";

    public String getRoomID() {
        return this._roomID;
    }

    public void setRoomID(String roomID) {
        this._roomID = roomID;
    }

    /**
     * A new message starts as NOT_SENT; fromChatMessage keeps this, and the TEXT default below,
     * when the stored form carries no state or type.
     */
    private State _state = State.NOT_SENT;

    public State getState() {
        return this._state;
    }

    public void setState(State state) {
        this._state = state;
    }

    private Type _type = Type.TEXT;

    public Type getType() {
        return this._type;
    }

    public void setType(Type type) {
        this._type = type;
    }

    // MARK: content

    private Image _image;

    public Image getImage() {
        return this._image;
    }

    public void setImage(Image image) {
        this._image = image;
    }

    private com.jackfelle.jfkit.data.Language _language;

    public com.jackfelle.jfkit.data.Language getLanguage() {
        return this._language;
    }

    public void setLanguage(com.jackfelle.jfkit.data.Language language) {
        this._language = language;
    }

    private String _text;

    public String getText() {
        return this._text;
    }

    public void setText(String text) {

        // Assigning equal text returns here, so the URI and range are not recomputed.
        if (Utilities.areObjectsEqual(this._text, text)) {
            return;
        }

        this._text = text;

        // parseText reads the text through getText, so it must run after the assignment; this
        // keeps the URI and range in step with every change made through this setter.
        this.parseText();
    }

    /**
     * The field is never reassigned in this class, only changed in place, so it is never null; a
     * copy receives its own map through importTranslations.
     */
    private Map<com.jackfelle.jfkit.data.Language, String> _translations = new HashMap<>();

    /**
     * Returns the live map, not a copy; exportTranslations is the copying counterpart.
     */
    protected Map<com.jackfelle.jfkit.data.Language, String> getTranslations() {
        return this._translations;
    }

    // MARK: derived from the text

    private Uri _uri;

    public Uri getURI() {
        return this._uri;
    }

    private void setURI(Uri uri) {
        this._uri = uri;
    }

    private Range _uriRange;

    public Range getURIRange() {
        return this._uriRange;
    }

    private void setURIRange(Range uriRange) {
        this._uriRange = uriRange;
    }

    // MARK: constructors

    public ChatO2OMessage() {
        super(false);
    }

    // MARK: methods

    // Detects the first web URL in the text and stores it with its range.
    private void parseText() {

        String text = this.getText();

        // Cleared first so that text with no link, or null or empty text, leaves no URI from the
        // previous text behind.
        this.setURI(null);
        this.setURIRange(null);

        if (Strings.isNullOrEmptyString(text)) {
            return;
        }

        // Only the first match is kept; later URLs in the same text are ignored.
        Matcher matcher = PatternsCompat.AUTOLINK_WEB_URL.matcher(text);

        if (!matcher.find()) {
            return;
        }

        int offset    = matcher.start();
        int endOffset = matcher.end();

        this.setURI(Uri.parse(matcher.group()));
        // The second argument is the length, end minus start: a match starting at 4 and ending at
        // 19 gives Range(4, 15).
        this.setURIRange(new Range(offset, endOffset - offset));
    }

    public void clearTranslations() {
        // Clears in place; copies made earlier keep their own maps and are unaffected.
        this.getTranslations().clear();
    }

    public Map<com.jackfelle.jfkit.data.Language, String> exportTranslations() {
        // A new map with the same entries, so later changes on either side do not reach the other;
        // the string values themselves are shared.
        return new HashMap<>(this.getTranslations());
    }

    public Set<com.jackfelle.jfkit.data.Language> getAvailableTranslationLanguages() {
        // HashMap.keySet is a live view: it reflects later setTranslation calls, and removing a
        // language through it also removes that translation.
        return this.getTranslations().keySet();
    }

    public String getTranslation(com.jackfelle.jfkit.data.Language language) {
        // Null when the language has no translation.
        return this.getTranslations().get(language);
    }

    public void importTranslations(Map<com.jackfelle.jfkit.data.Language, String> translations) {
        // Merges rather than replaces: languages already present are overwritten and others are
        // kept; call clearTranslations first for a full replacement.
        this.getTranslations().putAll(translations);
    }

    public void setTranslation(com.jackfelle.jfkit.data.Language language, String translatedText) {

        Map<com.jackfelle.jfkit.data.Language, String> translations = this.getTranslations();

        // A null text deletes the language's entry, so this method never stores null values.
        if (translatedText == null) {
            translations.remove(language);
        } else {
            translations.put(language, translatedText);
        }
    }

    /**
     * The same message in the form ChatChannelsStore keeps. State and type are matched through
     * their persistence values, languages through their "language_COUNTRY" form.
     */
    public ChatMessage toChatMessage() {

        ChatMessage message = new ChatMessage();
        Author author = this.getAuthor();
        if (author != null) {
            MessageAuthor messageAuthor = new MessageAuthor();
            messageAuthor.setFirstName(author.getFirstName());
            messageAuthor.setIdentifier(author.getIdentifier());
            messageAuthor.setLastName(author.getLastName());
            messageAuthor.setOperator(author.isOperator());
            message.setAuthor(messageAuthor);
        }
        message.setDate(this.getDate());
        message.setIdentifier(this.getIdentifier());
        message.setRoomId(this.getRoomID());
        // Both pass through their persistence value, so SERVER, for example, becomes
        // MessageStatus.fromValue(1).
        message.setState(MessageStatus.fromValue(this.getState().getPersistenceValue()));
        message.setType(MessageType.fromValue(this.getType().getPersistenceValue()));
        message.setImage(this.getImage());
        message.setText(this.getText());
        // A null language stays null, because toLanguageTag returns null for null input.
        message.setLanguage(toLanguageTag(this.getLanguage()));
        HashMap<LanguageTag, String> translations = new HashMap<>();
        for (Map.Entry<com.jackfelle.jfkit.data.Language, String> entry : this.getTranslations().entrySet()) {
            // The map is rebuilt with each Language key converted to a LanguageTag; the translated
            // strings are reused as they are.
            translations.put(toLanguageTag(entry.getKey()), entry.getValue());
        }
        message.setTranslations(translations);
        return message;
    }

    /**
     * The stored form read back, the reverse of toChatMessage.
     */
    public static ChatO2OMessage fromChatMessage(ChatMessage message) {

        ChatO2OMessage result = new ChatO2OMessage();
        MessageAuthor messageAuthor = message.getAuthor();
        // A stored message without an author leaves the result's author null.
        if (messageAuthor != null) {
            Author author = new Author();
            author.setFirstName(messageAuthor.getFirstName());
            author.setIdentifier(messageAuthor.getId());
            author.setLastName(messageAuthor.getLastName());
            author.setOperator(messageAuthor.isOperator());
            result.setAuthor(author);
        }
        result.setDate(message.getDate());
        result.setIdentifier(message.getIdentifier());
        result.setRoomID(message.getRoomID());
        // The null checks keep the NOT_SENT and TEXT defaults when the stored form has no state or
        // type.
        if (message.getState() != null) {
            result.setState(State.getFromPersistenceValue(message.getState().getValue()));
        }
        if (message.getType() != null) {
            result.setType(Type.getFromPersistenceValue(message.getType().getValue()));
        }
        result.setImage(message.getImage());
        // setText runs parseText, so the URI and range are derived again from the text and are not
        // read from the stored form.
        result.setText(message.getText());
        result.setLanguage(toLanguage(message.getLanguage()));
        if (message.getTranslations() != null) {
            for (Map.Entry<LanguageTag, String> entry : message.getTranslations().entrySet()) {
                // Going through setTranslation means a stored null value is skipped rather than
                // put into the map.
                result.setTranslation(toLanguage(entry.getKey()), entry.getValue());
            }
        }
        return result;
    }

    private static com.jackfelle.jfkit.data.Language toLanguage(LanguageTag tag) {
        // Builds the Language from the tag's language and country fields.
        return (tag == null) ? null : new com.jackfelle.jfkit.data.Language(tag.language, tag.country);
    }

    private static LanguageTag toLanguageTag(com.jackfelle.jfkit.data.Language language) {
        // Any hyphen in the language's string form becomes an underscore before parsing, so a form
        // such as pt-BR would be parsed as pt_BR.
        return (language == null) ? null : LanguageTag.parse(language.toString().replace('-', '_'));
    }

    @Override public ChatO2OMessage copy() {

        Author author = this._author;
        Type   type   = this._type;

        ChatO2OMessage copy = new ChatO2OMessage();

        // The author is copied in depth, while the Date is the same instance for both messages, so
        // mutating it through one message changes the other too.
        copy._author     = ((author == null) ? null : author.copy());
        copy._date       = this._date;
        copy._identifier = this._identifier;
        copy._roomID     = this._roomID;
        copy._state      = this._state;
        copy._type       = this._type;

        // Content is copied only for IMAGE and the text types (including the legacy ones). Any
        // other type leaves the copy's image, text, language, translations and URI unset.
        if (type == Type.IMAGE) {

            // The Image instance is shared, not duplicated.
            copy._image = this._image;

        } else if (type == Type.TEXT || type == Type.LEGACY_TEXT || type == Type.LEGACY_LINK) {

            Range uriRange = this._uriRange;

            copy._language = this._language;
            copy._text     = this._text;
            // The copy gets its own map holding the same entries, so later translation changes on
            // either message do not cross over.
            copy.importTranslations(this._translations);
            // The URI is assigned directly instead of being recomputed, because the text bypasses
            // setText here and parseText never runs; the range is duplicated through its copy
            // method.
            copy._uri      = this._uri;
            copy._uriRange = ((uriRange == null) ? null : uriRange.copy());
        }

        return copy;
    }
}
