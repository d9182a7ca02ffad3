package functions;

/**
 * Called when the two spinner positions of the profile editor change (protocol, then sub-option);
 * the result is Unit.
 */
public interface BiCallback {
    Object updateFieldVisibility(Object protocolPosition, Object optionPosition);
}
