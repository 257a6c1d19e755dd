package unnamed;

/**
 * Passes itself as BaseRequestBuilder's first type argument and adds no members.
 */
public final class TypedRequestBuilder<TranscodeType>
    extends BaseRequestBuilder<TypedRequestBuilder<TranscodeType>, TranscodeType> {}
