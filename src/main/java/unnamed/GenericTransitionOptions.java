package unnamed;

import com.bumptech.glide.TransitionOptions;

/**
 * Passes itself as TransitionOptions' first type argument and adds no members.
 */
public final class GenericTransitionOptions<TranscodeType>
    extends TransitionOptions<GenericTransitionOptions<TranscodeType>, TranscodeType> {}
