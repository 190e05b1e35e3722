/*
 * Immutable menu entry of title, subtitle and block, with value equality over all three fields.
 * DividerItem rows wrap it, and the adapter binds the title as text, the subtitle as the content
 * description and the block onto the holder.
 */
package com.dorvano.client.layout.drawer;

import com.dorvano.client.layout.activities.ActivityTaskBlock;
import com.jackfelle.jfkit.data.Blocks;

import model.ValueObject;

import java.util.Arrays;
import java.util.Objects;

public final class MenuItem2 extends ValueObject {
    private final Blocks.Block block;
    private final String title;
    private final String subtitle;

    /**
     * The ActivityTaskBlock is stored as a plain Blocks.Block.
     */
    public MenuItem2(String title, String subtitle, ActivityTaskBlock block) {
        this.title = title;
        this.subtitle = subtitle;
        this.block = block;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MenuItem2) {
            final var m = (MenuItem2) o;
            // All three fields must match here, while the diff callback matches rows by title and
            // view type alone, so a changed subtitle or block still counts as the same row.
            return Objects.equals(this.title, m.title) && Objects.equals(this.subtitle, m.subtitle) && Objects.equals(
                this.block,
                m.block
            );
        }

        return false;
    }

    @Override
    public int hashCode() {
        // The fold works out to 961 * hash(title) + 31 * hash(subtitle) + hash(block), wrapping on
        // int overflow, with 0 for null fields.
        int result = 0;

        final var list = Arrays.asList(
            this.title,
            this.subtitle,
            this.block
        );

        for (final var item : list) {
            result = 31 * result + Objects.hashCode(item);
        }

        return result;
    }

    @Override
    public String toString() {
        // Labels a, b and c pair with title, subtitle and block by position.
        final var sArray = "a;b;c";
        final String[] variables;

        if (sArray.length() == 0) {
            variables = new String[0];
        } else {
            variables = sArray.split(";");
        }

        final var values = new Object[] {
            this.title,
            this.subtitle,
            this.block
        };

        final var sb = new StringBuilder();
        sb.append(MenuItem2.class.getSimpleName());
        sb.append("[");

        for (var i = 0; i < variables.length; i++) {
            sb.append(variables[i]);
            sb.append("=");
            sb.append(values[i]);

            if (i != variables.length - 1) {
                sb.append(", ");
            }
        }

        sb.append("]");

        return sb.toString();
    }

    public Blocks.Block getBlock() {
        return block;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
