package unnamed;

/** The same hidden string table as {@link StringTable}, under its other name. */
public class _u6e8u6e6u6e4 extends StringTable {}
