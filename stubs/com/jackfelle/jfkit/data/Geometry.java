// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.data;

import java.util.Locale;
import java.util.Objects;

public final class Geometry
{
	public static final Point POINT_ZERO = new Point(0, 0);
	public static final Size SIZE_ZERO = new Size(0, 0);
	public static final Rect RECT_ZERO = new Rect(POINT_ZERO, SIZE_ZERO);
	public static final Point b = POINT_ZERO;
	public static final Rect d = RECT_ZERO;

	private Geometry() {}

	public static class Point
	{
		public final float x;
		public final float y;

		public Point(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public float getX() {
			return this.x;
		}

		public float getY() {
			return this.y;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null || obj.getClass() != getClass())
				return false;
			Point other = (Point) obj;
			return Float.compare(this.x, other.x) == 0 && Float.compare(this.y, other.y) == 0;
		}

		@Override
		public int hashCode() {
			return Objects.hash(this.x, this.y);
		}

		@Override
		public String toString() {
			return String.format(Locale.US, "(%s, %s)", this.x, this.y);
		}
	}

	public static class Point3D extends Point
	{
		public final float z;

		public Point3D(float x, float y, float z) {
			super(x, y);
			this.z = z;
		}

		public Point3D(double x, double y, double z) {
			this((float) x, (float) y, (float) z);
		}

		public float getZ() {
			return this.z;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null || obj.getClass() != getClass())
				return false;
			Point3D other = (Point3D) obj;
			return Float.compare(this.x, other.x) == 0 && Float.compare(this.y, other.y) == 0 && Float.compare(this.z, other.z) == 0;
		}

		@Override
		public int hashCode() {
			return Objects.hash(this.x, this.y, this.z);
		}

		@Override
		public String toString() {
			return String.format(Locale.US, "(%s, %s, %s)", this.x, this.y, this.z);
		}
	}

	public static class Size
	{
		public final float width;
		public final float height;

		public Size(float width, float height) {
			this.width = width;
			this.height = height;
		}

		public float getWidth() {
			return this.width;
		}

		public float getHeight() {
			return this.height;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Size))
				return false;
			Size other = (Size) obj;
			return Float.compare(this.width, other.width) == 0 && Float.compare(this.height, other.height) == 0;
		}

		@Override
		public int hashCode() {
			return Objects.hash(this.width, this.height);
		}

		@Override
		public String toString() {
			return String.format(Locale.US, "(%s x %s)", this.width, this.height);
		}
	}

	/** A rectangle given by its top-left origin and its size (y grows downwards, as on Android). */
	public static class Rect
	{
		protected Point origin;
		protected Size size;

		public Rect(Point origin, Size size) {
			this.origin = (origin == null) ? POINT_ZERO : origin;
			this.size = (size == null) ? SIZE_ZERO : size;
		}

		public Point getOrigin() {
			return this.origin;
		}

		public Size getSize() {
			return this.size;
		}

		public Point getTopLeftVertex() {
			return this.origin;
		}

		public Point getBottomRightVertex() {
			return new Point(this.origin.x + this.size.width, this.origin.y + this.size.height);
		}

		public MutableRect mutableCopy() {
			return new MutableRect(this);
		}

		public Point getCenter() {
			return new Point(this.origin.x + this.size.width / 2, this.origin.y + this.size.height / 2);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Rect))
				return false;
			Rect other = (Rect) obj;
			return this.origin.equals(other.origin) && this.size.equals(other.size);
		}

		@Override
		public int hashCode() {
			return Objects.hash(this.origin, this.size);
		}

		@Override
		public String toString() {
			return "{" + this.origin + ", " + this.size + "}";
		}
	}

	public static class MutableRect extends Rect
	{
		public MutableRect(Point origin, Size size) {
			super(origin, size);
		}

		public MutableRect(Rect rect) {
			super(rect.origin, rect.size);
		}

		public void setOrigin(Point origin) {
			this.origin = (origin == null) ? POINT_ZERO : origin;
		}

		public void setSize(Size size) {
			this.size = (size == null) ? SIZE_ZERO : size;
		}
	}

	public static class EdgeInsets
	{
		public static final EdgeInsets NONE = new EdgeInsets(0);

		public final float top;
		public final float left;
		public final float bottom;
		public final float right;

		public EdgeInsets(float inset) {
			this(inset, inset, inset, inset);
		}

		public EdgeInsets(float top, float left, float bottom, float right) {
			this.top = top;
			this.left = left;
			this.bottom = bottom;
			this.right = right;
		}

		public float getTop() {
			return this.top;
		}

		public float getLeft() {
			return this.left;
		}

		public float getBottom() {
			return this.bottom;
		}

		public float getRight() {
			return this.right;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof EdgeInsets))
				return false;
			EdgeInsets other = (EdgeInsets) obj;
			return Float.compare(this.top, other.top) == 0 && Float.compare(this.left, other.left) == 0 && Float.compare(this.bottom, other.bottom) == 0 && Float.compare(this.right, other.right) == 0;
		}

		@Override
		public int hashCode() {
			return Objects.hash(this.top, this.left, this.bottom, this.right);
		}
	}
}
