// Stand-in for several Play services helpers merged under one obfuscated name in this build: the
// SafeParcel field writer and reader, the ads logger and click URL rewriter, and the protobuf-nano printer.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.g;
import android.util.Log;

import com.google.android.gms.d.fa;
import com.google.android.gms.d.fi;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A field is a header int (id in the low 16 bits, size in the high 16 bits, or 0xFFFF there and the
 * size in the next int) followed by its data. This writer always uses the long form.
 */
public class a {
	private static final int OBJECT_ID = 20293;

	/** The engine reads a texture id as wrapper.a.c; nothing sets them. */
	public a a;
	public int c;

	private static int begin(Parcel parcel, int id) {
		parcel.writeInt(id | 0xFFFF0000);
		parcel.writeInt(0);
		return parcel.dataPosition();
	}

	private static void end(Parcel parcel, int start) {
		int end = parcel.dataPosition();
		parcel.setDataPosition(start - 4);
		parcel.writeInt(end - start);
		parcel.setDataPosition(end);
	}

	private static void write(Parcel parcel, int id, Object value, boolean writeNull, Consumer<Parcel> writer) {
		if (value == null && !writeNull) {
			return;
		}
		int start = begin(parcel, id);
		if (value != null) {
			writer.accept(parcel);
		}
		end(parcel, start);
	}

	private static int size(Parcel parcel, int header) {
		return (header & 0xFFFF0000) != 0xFFFF0000 ? header >>> 16 : parcel.readInt();
	}

	/**
	 * An empty field reads as null; the position ends after the field whatever the reader took.
	 */
	private static <T> T read(Parcel parcel, int header, Function<Parcel, T> reader) {
		int size = size(parcel, header);
		if (size == 0) {
			return null;
		}
		int start = parcel.dataPosition();
		T value = reader.apply(parcel);
		parcel.setDataPosition(start + size);
		return value;
	}

	public static int b(Parcel parcel) {
		return begin(parcel, OBJECT_ID);
	}

	public static void s(Parcel parcel, int start) {
		end(parcel, start);
	}

	public static void a(Parcel parcel, int id, int value) {
		write(parcel, id, value, false, p -> p.writeInt(value));
	}

	public static void a(Parcel parcel, int id, boolean value) {
		write(parcel, id, value, false, p -> p.writeInt(value ? 1 : 0));
	}

	public static void a(Parcel parcel, int id, long value) {
		write(parcel, id, value, false, p -> p.writeLong(value));
	}

	public static void a(Parcel parcel, int id, Long value, boolean writeNull) {
		write(parcel, id, value, writeNull, p -> p.writeLong(value));
	}

	public static void a(Parcel parcel, int id, String value, boolean writeNull) {
		write(parcel, id, value, writeNull, p -> p.writeString(value));
	}

	public static void a(Parcel parcel, int id, byte[] value, boolean writeNull) {
		write(parcel, id, value, writeNull, p -> p.writeByteArray(value));
	}

	public static void a(Parcel parcel, int id, Bundle value, boolean writeNull) {
		write(parcel, id, value, writeNull, p -> p.writeBundle(value));
	}

	public static void a(Parcel parcel, int id, IBinder value, boolean writeNull) {
		write(parcel, id, value, writeNull, p -> p.writeStrongBinder(value));
	}

	public static void a(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
		write(parcel, id, value, writeNull, p -> value.writeToParcel(p, flags));
	}

	public static void b(Parcel parcel, int id, List value, boolean writeNull) {
		write(parcel, id, value, writeNull, p -> p.writeTypedList(value));
	}

	/**
	 * Reads an object header and returns the position where the object ends.
	 */
	public static int a(Parcel parcel) {
		int header = parcel.readInt();
		if ((header & 0xFFFF) != OBJECT_ID) {
			throw new g("Expected object header, got 0x" + Integer.toHexString(header), parcel);
		}
		int size = size(parcel, header);
		return parcel.dataPosition() + size;
	}

	public static void b(Parcel parcel, int header) {
		int size = size(parcel, header);
		parcel.setDataPosition(parcel.dataPosition() + size);
	}

	public static int d(Parcel parcel, int header) {
		return read(parcel, header, Parcel::readInt);
	}

	public static boolean c(Parcel parcel, int header) {
		return read(parcel, header, Parcel::readInt) != 0;
	}

	public static long e(Parcel parcel, int header) {
		return read(parcel, header, Parcel::readLong);
	}

	public static Long f(Parcel parcel, int header) {
		return read(parcel, header, Parcel::readLong);
	}

	public static String k(Parcel parcel, int header) {
		return read(parcel, header, Parcel::readString);
	}

	public static IBinder l(Parcel parcel, int header) {
		return read(parcel, header, Parcel::readStrongBinder);
	}

	public static Bundle m(Parcel parcel, int header) {
		return read(parcel, header, Parcel::readBundle);
	}

	public static byte[] n(Parcel parcel, int header) {
		return read(parcel, header, Parcel::createByteArray);
	}

	public static Parcelable a(Parcel parcel, int header, Parcelable.Creator creator) {
		return read(parcel, header, p -> (Parcelable) creator.createFromParcel(p));
	}

	public static ArrayList c(Parcel parcel, int header, Parcelable.Creator creator) {
		return read(parcel, header, p -> p.createTypedArrayList(creator));
	}

	public static void i(String message) {
		Log.i("Ads", message);
	}

	public static String a(fi message) {
		return message.getClass().getSimpleName() + " (" + message.b() + " bytes)";
	}

	/**
	 * No ads are served here, so no click URL needs rewriting.
	 */
	public boolean b(Uri uri) {
		return false;
	}

	public Uri a(Uri uri, Context context) throws fa {
		return uri;
	}
}
