/*
 * Represents one client conversation in an operator's list, bound from JSON that nests customer,
 * customer_company and operator objects alongside the last message, its date, the unread count and
 * the translation direction. The outer class flattens those nested objects into null-safe getters,
 * so callers can ask for a client or operator name without checking whether the nested object was
 * present. Names are built by trimming the first and last name and joining them with one space.
 * The client name falls back to its sticky code when no name is available, while the operator
 * display name returns null instead.
 */
package com.dorvano.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonRootName;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.jackfelle.jfkit.data.Strings;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OperatorClientsItem {
	/**
	 * Prefers the full name and otherwise returns the customer's sticky code. For example, first
	 * name "Ann" with no last name gives "Ann", and with no usable name the code is returned,
	 * which is null when no customer object was bound.
	 */
	public String getClientDisplayName() {
		String FullName = getClientFullName();

		if(!Strings.isNullOrEmptyString(FullName))
			return FullName;

		return getClientNumericID();
	}

	/**
	 * Each client getter returns null, rather than throwing, when the customer object was absent
	 * from the JSON.
	 */
	public String getClientFirstName() {
        return ((_customer == null) ? null : _customer.getFirstName());
	}

	/**
	 * There are three cases: both parts present give "First Last", only one part gives that part
	 * alone with no extra space, and neither gives null. Trimming happens before the check, so
	 * surrounding spaces never reach the result; for example, " Ann " and " Lee " give "Ann Lee".
	 */
	public String getClientFullName() {
		String FirstName = getClientFirstName();
		String LastName = getClientLastName();

		if(FirstName != null)
			FirstName = FirstName.trim();

		if(LastName != null)
			LastName = LastName.trim();

		boolean NonEmptyFirstName = !Strings.isNullOrEmptyString(FirstName);
		boolean NonEmptyLastName = !Strings.isNullOrEmptyString(LastName);

		if(NonEmptyFirstName || NonEmptyLastName) {
			StringBuilder builder = new StringBuilder();

			if (NonEmptyFirstName) {
				builder.append(FirstName);

				if (NonEmptyLastName)
					builder.append(" ");
			}
            if (NonEmptyLastName)
                builder.append(LastName);

			return builder.toString();
		}

		return null;
	}

	public String getClientLastName() {
        return ((_customer == null) ? null : _customer.getLastName());
	}

	public String getClientNumericID() {
        // Returns the customer's sticky_code value, which getClientDisplayName uses as its
        // fallback.
        return ((_customer == null) ? null : _customer.getCode());
	}

	/**
	 * Returns null when no customer_company object was bound.
	 */
	public String getCompanyName() {
        return ((_company == null) ? null : _company.getName());
	}

	@JsonSetter("translation")
	public void setTranslation(TranslationDirection value) {
		_translation = value;
	}

    @JsonGetter("last_message_date")
	public Date getLastMessageDate() {
		return _lastMessageDate;
	}

    @JsonSetter("last_message_date")
	public void setLastMessageDate(Date value) {
		_lastMessageDate= value;
	}

	@JsonGetter("last_message_text")
	public String getLastMessageText() {
		return _lastMessageText;
	}

	@JsonSetter("last_message_text")
	public void setLastMessageText(String value) {
		_lastMessageText = value;
	}

	@JsonGetter("operator")
	public OperatorMessage getOperator() {
		return _operator;
	}

	@JsonSetter("operator")
	public void setOperator(OperatorMessage value) {
		_operator = value;
	}

	@JsonGetter("customer_company")
	public Company getCompany() {
		return _company;
	}

	@JsonSetter("customer_company")
	public void setCompany(Company value) {
		_company = value;
	}

	@JsonGetter("customer")
	public Customer getCustomer() {
		return _customer;
	}

	@JsonSetter("customer")
	public void setCustomer(Customer value) {
		_customer = value;
	}

	/**
	 * Unlike getClientDisplayName and OperatorMessage.getDisplayName, this has no fallback.
	 * TextUtils.isEmpty treats null and an empty string alike, so both give null.
	 */
	public String getOperatorDisplayName() {
		String FullName = getOperatorFullName();

		if(!TextUtils.isEmpty(FullName))
			return FullName;

		return null;
	}

	public String getOperatorFirstName() {
        return ((_operator == null) ? null : _operator.getFirstName());
	}

	public TranslationDirection getTranslation() {
		return _translation;
	}

	/**
	 * Applies the same trimming and joining as getClientFullName to the operator's first_name and
	 * last_name.
	 */
	public String getOperatorFullName() {
		String FirstName = getOperatorFirstName();
		String LastName = getOperatorLastName();

		if(FirstName != null)
			FirstName = FirstName.trim();

		if(LastName != null)
			LastName = LastName.trim();

		boolean NonEmptyFirstName = !Strings.isNullOrEmptyString(FirstName);
		boolean NonEmptyLastName = !Strings.isNullOrEmptyString(LastName);

		if(NonEmptyFirstName || NonEmptyLastName) {
			StringBuilder builder = new StringBuilder();

			if (NonEmptyFirstName) {
				builder.append(FirstName);

				if (NonEmptyLastName)
					builder.append(" ");
			}
            if (NonEmptyLastName)
                builder.append(LastName);

			return builder.toString();
		}

		return null;
	}

	public String getOperatorLastName() {
        return ((_operator == null) ? null : _operator.getLastName());
	}

	/**
	 * Returns the operator's operator_id, or null when there is no operator object.
	 */
	public String getOperatorId() {
        return ((_operator == null) ? null : _operator.getUniqueID());
	}

	/**
	 * The username is the operator's email field.
	 */
	public String getOperatorUsername() {
        return ((_operator == null) ? null : _operator.getEmail());
	}

	@JsonGetter("unread_messages")
	public int getUnreadMessagesCount() {
		return _unreadMessagesCount;
	}

	@JsonSetter("unread_messages")
	public void setUnreadMessagesCount(int value) {
		_unreadMessagesCount = value;
	}

    /**
     * Nested customer object; its getDisplayName follows the outer client logic and falls back to
     * sticky_code when no name remains after trimming.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonRootName("customer")
    public static class Customer {
        @JsonGetter("last_name")
        public String getLastName() {
            return mLastName;
        }

        @JsonSetter("last_name")
        public void setLastName(final String Data) {
            mLastName = Data;
        }

        @JsonGetter("sticky_code")
        public String getCode() {
            return mCode;
        }

        @JsonSetter("sticky_code")
        public void setCode(final String Data) {
            mCode = Data;
        }

        @JsonGetter("first_name")
        public String getFirstName() {
            return mFirstName;
        }

        @JsonSetter("first_name")
        public void setFirstName(final String Data) {
            mFirstName = Data;
        }

        public String getDisplayName() {
            String FullName = getFullName();

            if(!Strings.isNullOrEmptyString(FullName)) return FullName;

            return getCode();
        }

        public String getFullName() {
            String FirstName = getFirstName();
            String LastName = getLastName();

            if(FirstName != null) FirstName = FirstName.trim();
            if(LastName != null) LastName = LastName.trim();

            boolean NonEmptyFirstName = !Strings.isNullOrEmptyString(FirstName);
            boolean NonEmptyLastName = !Strings.isNullOrEmptyString(LastName);

            if(NonEmptyFirstName || NonEmptyLastName) {
                StringBuilder builder = new StringBuilder();

                if(NonEmptyFirstName) {
                    builder.append(FirstName);
                    if(NonEmptyLastName) builder.append(" ");
                }
                if(NonEmptyLastName) builder.append(LastName);

                return builder.toString();
            }
            return null;
        }

        private String mCode;
        private String mFirstName;
        private String mLastName;
    }

    /**
     * Nested company object whose name backs getCompanyName.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonRootName("company")
    public static class Company {
        @JsonGetter("name")
        public String getName() { return mName; }

        @JsonSetter("name")
        public void setName(String value) { mName = value; }

        private String mName;
    }

    /**
     * Nested operator object keyed by operator_id; it also carries initials and a decoded bitmap,
     * neither of which has a JSON annotation.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonRootName("operator")
    public static class OperatorMessage {
        @JsonGetter("operator_id")
        public String getUniqueID() {
            return mOperatorId;
        }

        @JsonSetter("operator_id")
        public void setUniqueID(final String Data) {
            mOperatorId = Data;
        }

        @JsonGetter("email")
        public String getEmail() {
            return mEmail;
        }

        @JsonIgnore
        @JsonSetter("email")
        public void setEmail(final String Data) {
            mEmail = Data;
        }

        @JsonGetter("last_name")
        public String getLastName() {
            return mLastName;
        }

        @JsonSetter("last_name")
        public void setLastName(final String Data) {
            mLastName = Data;
        }

        @JsonGetter("first_name")
        public String getFirstName() {
            return mFirstName;
        }

        @JsonSetter("first_name")
        public void setFirstName(final String Data) {
            mFirstName = Data;
        }

        /**
         * Falls back to operator_id when the first and last name yield no full name.
         */
        public String getDisplayName() {
            String FullName = getFullName();

            if(!Strings.isNullOrEmptyString(FullName)) return FullName;

            return getUniqueID();
        }

        public String getFullName() {
            String FirstName = getFirstName();
            String LastName = getLastName();

            if(FirstName != null) FirstName = FirstName.trim();
            if(LastName != null) LastName = LastName.trim();

            boolean NonEmptyFirstName = !Strings.isNullOrEmptyString(FirstName);
            boolean NonEmptyLastName = !Strings.isNullOrEmptyString(LastName);

            if(NonEmptyFirstName || NonEmptyLastName) {
                StringBuilder builder = new StringBuilder();

                if(NonEmptyFirstName) {
                    builder.append(FirstName);
                    if(NonEmptyLastName) builder.append(" ");
                }
                if(NonEmptyLastName) builder.append(LastName);

                return builder.toString();
            }
            return null;
        }

        public String getInitials() {
            return mInitials;
        }

        public void setInitials(String value) { mInitials = value; }

        public Bitmap getBitmap() {
            return _image;
        }

        /**
         * Decodes at once and keeps a strong reference, unlike the weak cache in OperatorChatItem.
         * Null bytes clear the image, and bytes that BitmapFactory cannot decode also leave it
         * null.
         */
        public void setBitmap(byte[] bytes) {
            if (bytes == null) {
                _image = null;
            } else {
                _image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        }

        private Bitmap _image;
        private String mOperatorId;
        private String mEmail;
        private String mLastName;
        private String mFirstName;
        private String mInitials;
    }

    private Company _company;
    private Customer _customer;
    private TranslationDirection _translation;
    private Date _lastMessageDate;
    private String _lastMessageText;
    private OperatorMessage _operator;
    /**
     * Stays 0 when unread_messages is absent from the JSON.
     */
    private int _unreadMessagesCount;
}
