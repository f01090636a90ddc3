package si.ralvelix.hhone.fragments;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Allows only letters, digits, '_', '-', '.' and spaces in keyboard filter.
 */
class RoomNameInputFilter implements InputFilter {

    /**
     * Reference to the owner fragment.
     */
    final SearchViewFragment fragment;

    /**
     * Constructor.
     *
     * @param fragment Reference to the owner fragment.
     */
    RoomNameInputFilter(final SearchViewFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Filters out unwanted characters in room name input.
     *
     * @param source Input character sequence.
     * @param start  Sequence start.
     * @param end    Sequence end.
     * @param dest   Spanned text as string builder.
     * @param dstart Spanned text start.
     * @param dend   Spanned text end.
     * @return       Modified character sequence.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        /*
        Remove unwanted characters in place.
         */
        if (source instanceof SpannableStringBuilder) {
            SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder)source;
            int length = source.length();
            for (int index = end - 1; index >= start; index--) {
                char character = source.charAt(index);
                if (!(Character.isLetterOrDigit(character)
                        || character == '_'
                        || character == '-'
                        || character == '.'
                        || character == ' ')){
                    sourceAsSpannableBuilder.delete(index, index+1);
                }
            }
            // only the filtered range, which shrank by what was deleted
            return source.subSequence(start, end - (length - source.length()));
        } else {
            /*
            Build a clean result otherwise.
             */
            StringBuilder builder = new StringBuilder();
            for (int index = start; index < end; index++) {
                char character = source.charAt(index);
                if (Character.isLetterOrDigit(character)
                        || character == '_'
                        || character == '-'
                        || character == '.'
                        || character == ' '){
                    builder.append(character);
                }
            }
            return builder.toString();
        }
    }
}
