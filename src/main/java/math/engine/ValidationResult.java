/*
 * Holds the outcome of checking one field's value: the field index and display name it was built
 * with, and the messages added one at a time through addMessage. hasErrors stops at the first
 * message of type Error, so a result with no messages passes.
 */
package math.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of checking a value for one field: the field, its display name and the messages.
 */
public class ValidationResult {

    private final int index;
    private final String[] displayName;
    private final List<Message> messages = new ArrayList<>();

    public ValidationResult(int index, String[] displayName) {
        this.index = index;
        this.displayName = displayName;
    }

    public void addMessage(Message message) {
        messages.add(message);
    }

    public boolean hasErrors() {
        for (Message message : messages) {
            if (message.getType() == Message.Type.Error) {
                return true;
            }
        }
        return false;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public int getIndex() {
        return index;
    }

    public String[] getDisplayName() {
        return displayName;
    }
}
