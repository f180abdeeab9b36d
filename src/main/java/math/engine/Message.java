package math.engine;

/**
 * One message of a validation, for example the reason a value is refused.
 */
public class Message {

    public enum Type {
        Error
    }

    private final Type type;
    private final String text;

    public Message(Message.Type type, String text) {
        this.type = type;
        this.text = text;
    }

    public Type getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
