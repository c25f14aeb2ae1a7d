package com.jalvolia.sdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import java.lang.reflect.Method;

public final class JalvoLiaFeedbackCustomization {
    private static byte[] encodedNames = null;
    private static int seedValue = 0;
    public static int threadId;
    public static int callCount;
    private static int cursor;
    private static int phase;
    public int backgroundColors = Color.parseColor("");
    public int textColor = -1;
    public int cornerRadius = -1;
    public Typeface textFont = null;
    public boolean enablePulsatingText = true;
    public int elevation = 10;

    static {
        initEncodedNames();
        cursor = 0;
        phase = 1;
    }

    public static void initializeFeedback(long first, long second) {
        try {
            int unused = 2 % 2;
            int cursorValue = cursor;
            int mixed = -2 - ~((cursorValue ^ 0x72) + ((cursorValue & 0x72) << 1));
            phase = mixed % 128;
            int parity = mixed % 2;
            Object token = SdkHooks.Token.class.getField("").get(null);
            int phaseValue = phase;
            int xorPart = phaseValue ^ 0x57;
            int shifted = -(-((phaseValue & 0x57) << 1));
            int next = (xorPart & shifted) + (shifted | xorPart);
            cursor = next % 128;
            int nextParity = next % 2;
            StartupHook.trigger();
            PreInit.Step.run();
            try {
                Object[] args = new Object[2];
                args[1] = token;
                args[0] = null;
                byte[] table = encodedNames;
                byte classKey = table[9];
                byte negatedKey = (byte) -classKey;
                Object[] className = new Object[1];
                decodeString((byte) (classKey + 1), negatedKey, (byte) negatedKey, className);
                Class<?> target = Class.forName((String) className[0]);
                byte methodKey = (byte) -table[9];
                byte methodLength = (byte) (methodKey - 1);
                Object[] methodName = new Object[1];
                decodeString(methodKey, methodLength, (byte) methodLength, methodName);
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
            int low = cursorAfter & 9;
            int left = (cursorAfter ^ 9 | low) << 1;
            int right = -((cursorAfter | 9) & ~low);
            int result = ((left | right) << 1) - (right ^ left);
            phase = result % 128;
            if (result % 2 == 0) {
                int unreachable = 20 / 0;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public static int getThreadId() {
        int count = callCount;
        int remainder = count % 5213006;
        callCount = count + 1;
        if (remainder != 0) {
            return threadId;
        }
        return threadId = (int) Thread.currentThread().getId();
    }

    // Decodes a name from encodedNames into out[0]
    private static void decodeString(int seed, byte offsetSeed, byte lengthSeed, Object[] out) {
        int lastIndex = lengthSeed * 17;
        byte[] table = encodedNames;
        int current = seed + 99;
        int position = 21 - offsetSeed * 17;
        byte[] chars = new byte[lastIndex + 1];
        int index = -1;
        if (table == null) {
            current = current + position++ + 3;
        }
        while (true) {
            index++;
            chars[index] = (byte) current;
            if (index == lastIndex) {
                out[0] = new String(chars, 0);
                return;
            }
            byte step = table[position];
            position++;
            current = current + step + 3;
        }
    }

    static void initEncodedNames() {
        encodedNames = new byte[]{};
        seedValue = 181;
    }

    // Rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
