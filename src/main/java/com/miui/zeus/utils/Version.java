/*
 * Holds a three-part version. The String constructor only fills it when the text splits on dots
 * into exactly three integers; otherwise all parts are -1 and valid() is false. equals and
 * hashCode compare the three numbers, so any two invalid Versions are equal.
 */
package com.miui.zeus.utils;

/**
 * A version "major.minor.patch"; valid when three whole numbers, none negative, were given.
 */
public final class Version {
    private final int mMajor;
    private final int mMinor;
    private final int mPatch;

    public Version(int major, int minor, int patch) {
        mMajor = major;
        mMinor = minor;
        mPatch = patch;
    }

    public Version(String version) {
        int[] parts = {-1, -1, -1};
        // The limit of -1 keeps trailing empty parts: "1.2." gives three parts with the last one
        // empty, so parsing fails.
        String[] texts = version == null ? new String[0] : version.split("\\.", -1);
        if (texts.length == 3) {
            try {
                for (int i = 0; i < 3; i++) {
                    parts[i] = Integer.parseInt(texts[i]);
                }
            } catch (NumberFormatException e) {
                // All parts are reset, so "1.x.3" doesn't keep the 1 it parsed before failing.
                parts = new int[]{-1, -1, -1};
            }
        }
        mMajor = parts[0];
        mMinor = parts[1];
        mPatch = parts[2];
    }

    public boolean valid() {
        // Negatives parsed from text, such as "1.-2.3", also make the version invalid.
        return mMajor >= 0 && mMinor >= 0 && mPatch >= 0;
    }

    @Override
    public String toString() {
        return mMajor + "." + mMinor + "." + mPatch;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Version)) {
            return false;
        }
        Version other = (Version) o;
        return mMajor == other.mMajor && mMinor == other.mMinor && mPatch == other.mPatch;
    }

    @Override
    public int hashCode() {
        // For example, 1.2.3 hashes to (1*31+2)*31+3 = 1026.
        return (mMajor * 31 + mMinor) * 31 + mPatch;
    }
}
