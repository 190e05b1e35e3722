/*
 * Wraps a single Customer as a record-like value whose equality, hash and text form all derive
 * from that customer alone.
 */
package com.dorvano.core.managers;

import com.dorvano.data.Customer;
import records.RecordBase;

import java.util.Objects;

public final class ValueWrapper extends RecordBase {
    private final Customer value;

    public ValueWrapper(Customer value) {
        this.value = value;
    }

    public static Customer unwrap(ValueWrapper wrapper) {
        return wrapper.value;
    }

    @Override
    public final boolean equals(Object other) {
        boolean isSame = false;
        if (other instanceof ValueWrapper) {
            ValueWrapper wrapper = (ValueWrapper) other;
            if (Objects.equals(this.value, wrapper.value))
                isSame = true;
        }
        return isSame;
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(this.value);
    }

    @Override
    public final String toString() {
        Customer value = this.value;
        Object[] values = {value};
        String result;
        {
            // Splitting "a" on semicolons gives one component name, so a wrapper around null
            // prints as "ValueWrapper[a=null]".
            String[] components = "a".length() == 0 ? new String[0] : "a".split(";");
            StringBuilder sb = new StringBuilder();
            sb.append(ValueWrapper.class.getSimpleName());
            sb.append("[");

            for (int i = 0; i < components.length; i++) {
                sb.append(components[i]);
                sb.append("=");
                sb.append(values[i]);
                if (i != components.length - 1)
                    sb.append(", ");
            }

            sb.append("]");
            result = sb.toString();
        }
        return result;
    }
}
