package net.cysadex.g240.htxtermfiscalandroid.avisos;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowKeyCharacterMap;

/**
 * Stands in for the device's virtual key map in the numeric-keypad keys: as in the platform's
 * Virtual.kcm, NUMPAD_0..9 and NUMPAD_DOT can make '0'..'9' and '.', which number fields accept
 * (KeyCharacterMap.getMatch). Robolectric's own map knows only the main-row digits.
 */
@Implements(KeyCharacterMap.class)
public class ShadowNumpadKeyCharacterMap extends ShadowKeyCharacterMap {

    @Implementation
    protected static char nativeGetMatch(long ptr, int keyCode, char[] chars, int metaState) {
        char c = 0;
        if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            c = (char) ('0' + keyCode - KeyEvent.KEYCODE_NUMPAD_0);
        } else if (keyCode == KeyEvent.KEYCODE_NUMPAD_DOT) {
            c = '.';
        }
        if (c != 0) {
            return new String(chars).indexOf(c) >= 0 ? c : 0;
        }
        return ShadowKeyCharacterMap.nativeGetMatch(ptr, keyCode, chars, metaState);
    }
}
