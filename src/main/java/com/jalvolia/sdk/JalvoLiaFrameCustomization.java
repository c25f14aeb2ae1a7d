package com.jalvolia.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;

import java.lang.reflect.Method;

public final class JalvoLiaFrameCustomization {
    private static byte[] encodedNames = null;
    private static int seedValue;
    public static int callCount;
    public static int elapsedTime;
    private static int cursor;
    private static int phase;
    public int borderColor = Color.parseColor("");
    public int backgroundColor = -1;
    public int borderWidth = -1;
    public int cornerRadius = -1;
    public int elevation = 0;

    static {
        seedValue = 0;
        initEncodedNames();
        cursor = 0;
        phase = 1;
    }

    private static void initializeFrame() {
        try {
            int unused = 2 % 2;
            int cursorValue = cursor;
            int masked = cursorValue & 0x7d;
            int mixed = masked + (cursorValue ^ 0x7d | masked);
            phase = mixed % 128;
            if (mixed % 2 == 0) {
                SdkHooks.Token.class.getField("").get(null);
                throw null;
            }
            Object token = SdkHooks.Token.class.getField("").get(null);
            int phaseValue = phase;
            int low = phaseValue & 0x11;
            int high = -(-(phaseValue ^ 0x11 | low));
            int next = (low & high) + (high | low);
            cursor = next % 128;
            int parity = next % 2;
            try {
                Object[] args = new Object[2];
                args[1] = token;
                args[0] = null;
                byte[] table = encodedNames;
                byte classKey = (byte) table[9];
                byte classKeyNext = (byte) (classKey - 1);
                Object[] className = new Object[1];
                decodeString(classKey, classKeyNext, (byte) classKeyNext, className);
                Class<?> target = Class.forName((String) className[0]);
                byte methodKey = (byte) (seedValue - 2);
                byte methodKeyNext = (byte) table[9];
                Object[] methodName = new Object[1];
                decodeString(methodKey, methodKeyNext, (byte) methodKeyNext, methodName);
                // Static method taking (Context, SdkHooks.Token), resolved by its decoded name
                Method method = target.getMethod((String) methodName[0], Context.class, SdkHooks.Token.class);
                method.setAccessible(true);
                method.invoke(null, args);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            int cursorAfter = cursor;
            int result = (cursorAfter & 0x25) + (cursorAfter | 0x25);
            phase = result % 128;
            if (result % 2 == 0) {
                throw null;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public static int getElapsedTime() {
        int count = callCount;
        int remainder = count % 7562371;
        callCount = count + 1;
        if (remainder != 0) {
            return elapsedTime;
        }
        return elapsedTime = (int) SystemClock.elapsedRealtime();
    }

    // Decodes a name from encodedNames into out[0]; value starts as the table offset
    private static void decodeString(int lengthSeed, short offsetSeed, byte startSeed, Object[] out) {
        int value = offsetSeed * 17 + 4;
        int lastIndex = lengthSeed * 17;
        byte[] table = encodedNames;
        int delta = startSeed + 99;
        byte[] chars = new byte[lastIndex + 1];
        int index = -1;
        decode: {
            int position;
            if (table == null) {
                position = value;
            } else {
                position = value;
                value = delta;
                index++;
                chars[index] = (byte) value;
                if (index == lastIndex) {
                    break decode;
                }
                delta = table[position];
            }
            while (true) {
                value = value + -delta + 3;
                position++;
                index++;
                chars[index] = (byte) value;
                if (index == lastIndex) {
                    break;
                }
                delta = table[position];
            }
        }
        out[0] = new String(chars, 0);
    }

    static void initEncodedNames() {
        encodedNames = new byte[]{};
        seedValue = 2;
    }

    // Rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
