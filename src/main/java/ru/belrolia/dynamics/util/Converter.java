/*
 * Turns an object into a Base64 string through Java serialization and back again, so it can be
 * stored as text. The public methods chain the private helpers: object to serialized bytes to
 * Base64 text, and Base64 text to bytes to a deserialized object. Both public methods are
 * synchronized on the class. Serialization and deserialization errors come back as null instead of
 * exceptions.
 */
package ru.belrolia.dynamics.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class Converter {

	private Converter() {
	}
	
	/**
	 * An object that cannot be serialized makes writeObject throw NotSerializableException, which
	 * is an IOException, so the method returns null.
	 */
	@SuppressWarnings("resource")
	private static <T> byte[] prepareBytesToSave (T obj) {
		
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		ObjectOutput objectOutput = null;
		byte[] data = null;
		
		try {
			objectOutput = new ObjectOutputStream(outputStream);
			objectOutput.writeObject(obj);
			data = outputStream.toByteArray();
		} catch (IOException unused) {
			data = null;
		} finally {
			// Errors while closing are ignored and do not change the bytes already captured.
			try {
				if (objectOutput != null) {
					objectOutput.close();
				}
			} catch (IOException ignored) {
			}
			try {
				outputStream.close();
			} catch (IOException ignored) {
			}
		}
		return data;
	}
	
	@SuppressWarnings({ "resource", "unchecked" })
	private static <T> T getObjectFromBytes (byte[] receivedData, @SuppressWarnings("unused") Class<T> clazz) {
		
		if (receivedData == null) {
			return null;
		}
		ByteArrayInputStream inputStream = new ByteArrayInputStream(receivedData);
		ObjectInput objectInput = null;
		T object = null;
		
		try {
			objectInput = new ObjectInputStream(inputStream);
			object = (T) objectInput.readObject();
		} catch (ClassNotFoundException unused) {
			object = null;
		} catch (ClassCastException unused) {
			object = null;
		} catch (StreamCorruptedException unused) {
			object = null;
		} catch (IOException unused) {
			object = null;
		} finally {
			try {
				inputStream.close();
			} catch (IOException ignored) {
			}
			try {
				if (objectInput != null) {
					objectInput.close();
				}
			} catch (IOException ignored) {
			}
		}
		return object;
	}

	private static String getStringFromByteArray(byte[] byteArray) {
		// The DEFAULT flag wraps lines and pads the output; decoding with the same flag reads it
		// back.
		return Base64.encodeToString(byteArray, Base64.DEFAULT);
	}

	private static byte[] getByteArrayFromString (String byteString) {
		return Base64.decode(byteString, Base64.DEFAULT);
	}

	public static synchronized <T>String convertObjectToString (T objSave) {
		
		final byte[] byteArray = prepareBytesToSave(objSave);
		if (byteArray != null) {
			return getStringFromByteArray(byteArray);
		}
		return null;
	}

	public static synchronized <T> T convertStringToObject (String objString, Class<T> objClass) {

		// Android's Base64.decode throws IllegalArgumentException on malformed input instead of
		// returning null, so only deserialization failures turn into null here.
		final byte[] byteArray = getByteArrayFromString(objString);
		if (byteArray != null) {
			return getObjectFromBytes(byteArray, objClass);
		}
		return null;
	}
}
