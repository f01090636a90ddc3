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
     * @param i      Sequence start.
     * @param i1     Sequence end.
     * @param spanned Spanned text as string builder.
     * @param i2     Spanned text start.
     * @param i3     Spanned text end.
     * @return       Modified character sequence.
     */
    @Override
    public CharSequence filter(CharSequence source, int i, int i1, Spanned spanned, int i2, int i3) {
        /*
        Remove unwanted characters in place.
         */
        if (source instanceof SpannableStringBuilder) {
            SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder)source;
            int length = source.length();
            for (int index = i1 - 1; index >= i; index--) {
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
            return source.subSequence(i, i1 - (length - source.length()));
        } else {
            /*
            Build a clean result otherwise.
             */
            StringBuilder builder = new StringBuilder();
            for (int index = i; index < i1; index++) {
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
