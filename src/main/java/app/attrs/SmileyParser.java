package app.attrs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.zennerel.dating.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A class for annotating a CharSequence with spans to convert smiley emoticons to small graphics.
 */
public abstract class SmileyParser {

    // Maps emoticon text to drawable resource ids
    private static final Map smileys = new HashMap();

    private static final BitmapFactory.Options decodeOptions;

    static {
        // Builds the hash map we use for mapping the string version of a smiley (e.g. ":-)") to a resource ID for the icon version.
        Integer value = R.drawable.ng_smile_1;
        // Several spellings map to one resource id, so they all draw the same icon.
        smileys.put(":)", value);
        smileys.put(":-)", value);
        smileys.put("=)", value);
        smileys.put("=-)", value);

        value = R.drawable.ng_smile_3;
        smileys.put(":D", value);
        smileys.put(":-D", value);

        value = R.drawable.ng_smile_2;
        smileys.put(":(", value);
        smileys.put(":-(", value);

        value = R.drawable.ng_smile_5;
        smileys.put(";)", value);
        smileys.put(";-)", value);

        smileys.put(":'(", R.drawable.ng_smile_6);

        value = R.drawable.ng_smile_7;
        smileys.put(":*", value);
        smileys.put(":-*", value);

        value = R.drawable.ng_smile_10;
        smileys.put(":P", value);
        smileys.put(":p", value);
        smileys.put(":-P", value);
        smileys.put(":-p", value);

        value = R.drawable.ng_smile_4;
        smileys.put(":O", value);
        smileys.put(":-o", value);
        smileys.put(":-O", value);
        smileys.put(":-0", value);

        smileys.put("]:->", R.drawable.ng_smile_13);
        smileys.put(":$", R.drawable.ng_smile_9);

        smileys.put("<3", R.drawable.ng_smile_14);

        value = R.drawable.ng_smile_8;
        smileys.put(":]", value);
        smileys.put(":-]", value);
        smileys.put("(inlove)", value);

        value = R.drawable.ng_smile_11;
        smileys.put(":&", value);
        smileys.put("(puke)", value);

        smileys.put(":x", R.drawable.ng_smile_12);

        smileys.put("(facepalm)", R.drawable.ng_smile_15);

        // Shared by every decode in insertSmileys.
        decodeOptions = new BitmapFactory.Options();
        // A sample size of 2 halves each side, e.g. a 64x64 drawable decodes to 32x32.
        decodeOptions.inSampleSize = 2;
    }

    /**
     * Adds ImageSpans to the text that show textual emoticons such as :-) as a graphic smiley.
     * 
     * @param text text possibly containing emoticons
     * @param context context
     * @return A Spannable annotated with ImageSpans covering any recognized emoticons.
     */
    public static Spannable insertSmileys(String text, Context context) {
        // Spans go on this copy, but matches are searched in the plain text. Offsets line up
        // because both hold the same characters.
        final SpannableStringBuilder bui = new SpannableStringBuilder(text);

        Set<Map.Entry> set = smileys.entrySet();
        // Every key is searched on its own, in the map's iteration order. Empty text yields no
        // matches and returns an empty Spannable.
        for (Map.Entry item : set) {
            String smileKey = (String) item.getKey();
            Integer iconResId = (Integer) item.getValue();
            int lastIndex = text.indexOf(smileKey);
            while (lastIndex > -1) {
                int endIndex = lastIndex + smileKey.length();
                // create the replacement icon
                final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconResId.intValue(), decodeOptions);
                final ImageSpan imageSpan = new ImageSpan(context, bitmap, ImageSpan.ALIGN_BOTTOM);
                // add the new replacement span
                bui.setSpan(imageSpan, lastIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The next search starts after this match, so matches of one key never overlap:
                // ":):)" gets spans at 0-2 and 2-4.
                lastIndex = text.indexOf(smileKey, endIndex);
            }
        }

        return bui;
    }
}
