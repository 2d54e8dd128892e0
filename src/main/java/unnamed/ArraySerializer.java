/*
 * Converts int and boolean arrays to and from a length-prefixed binary form on DataOutputStream
 * and DataInputStream. Each write method first encodes the array into an inner block, an element
 * count followed by the values, and then writes that block's byte size in front of it. The stream
 * therefore holds a byte count, an element count and the values. The matching read method takes
 * the byte count, reads exactly that many bytes and decodes them. A null array is written as a
 * byte count of 0 and read back as null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ArraySerializer {

    /**
     * Writes a big-endian element count and then each value in 4 bytes, so n values take 4 + 4n
     * bytes; {7, 9} gives 12 bytes. A null array returns null so the caller can write the 0 marker
     * instead.
     */
    private static final byte[] intArrayToBytes(int[] values) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        if (values != null) {
            int length = values.length;
            try {
                dataOutputStream.writeInt(length);
                int i = 0;
                while (i < length) {
                    dataOutputStream.writeInt(values[i]);
                    ++i;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return byteArrayOutputStream.toByteArray();
        }
        return null;
    }

    /**
     * Reverses intArrayToBytes. If the bytes end partway through, the exception is printed and the
     * array comes back with the unread slots left at 0. If the count cannot be read or is
     * negative, null is returned.
     */
    private static final int[] bytesToIntArray(byte[] bytes) {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        int[] values = null;
        try {
            int length = dataInputStream.readInt();
            values = new int[length];
            int i = 0;
            while (i < length) {
                values[i] = dataInputStream.readInt();
                ++i;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return values;
    }

    /**
     * Uses the same layout as intArrayToBytes with one byte per value, so {true, false} gives 4 +
     * 2 = 6 bytes.
     */
    private static final byte[] booleanArrayToBytes(boolean[] booleanArray) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        if (booleanArray != null) {
            int length = booleanArray.length;
            try {
                dataOutputStream.writeInt(length);
                int i = 0;
                while (i < length) {
                    dataOutputStream.writeBoolean(booleanArray[i]);
                    ++i;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return byteArrayOutputStream.toByteArray();
        }
        return null;
    }

    /**
     * Unlike bytesToIntArray, this method does not catch read failures, so they reach the caller.
     */
    private static final boolean[] bytesToBooleanArray(byte[] bytes) throws IOException {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        boolean[] values = null;
        int length = dataInputStream.readInt();
        values = new boolean[length];
        int i = 0;
        while (i < length) {
            values[i] = dataInputStream.readBoolean();
            ++i;
        }
        return values;
    }

    public static final boolean[] readBooleanArray(DataInputStream dataInputStream) throws IOException {
        int length = dataInputStream.readInt();
        // A byte count of 0 is the null marker. An empty array still carries its 4-byte element
        // count, so it comes back as an empty array, not null.
        if (length != 0) {
            byte[] bytes = new byte[length];
            dataInputStream.readFully(bytes);
            return ArraySerializer.bytesToBooleanArray(bytes);
        }
        return null;
    }

    /**
     * Every exception is printed and turned into null, so a truncated stream returns the same
     * value as a written null.
     */
    public static final int[] readIntArray(DataInputStream dataInputStream) {
        try {
            byte[] bytes;
            int length = dataInputStream.readInt();
            if (length == 0) {
                return null;
            }
            bytes = new byte[length];
            dataInputStream.readFully(bytes);
            return ArraySerializer.bytesToIntArray(bytes);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the byte count and then the block: {7, 9} puts 12 and then its 12 bytes, 16 bytes in
     * all. Stream errors are printed and not rethrown.
     */
    public static final void writeIntArray(DataOutputStream dataOutputStream, int[] values) {
        try {
            byte[] bytes;
            if ((bytes = ArraySerializer.intArrayToBytes(values)) == null) {
                dataOutputStream.writeInt(0);
            } else {
                dataOutputStream.writeInt(bytes.length);
                dataOutputStream.write(bytes);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Works like writeIntArray: {true, false} writes 6 and then those 6 bytes, 10 bytes in all.
     */
    public static final void writeBooleanArray(DataOutputStream dataOutputStream, boolean[] booleanArray) {
        try {
            byte[] bytes;
            if ((bytes = ArraySerializer.booleanArrayToBytes(booleanArray)) == null) {
                dataOutputStream.writeInt(0);
            } else {
                dataOutputStream.writeInt(bytes.length);
                dataOutputStream.write(bytes);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
