package math.engine;

/**
 * Settings of an equation solver: the name the unknown is written with in its steps.
 */
public class EquationSettings {

    private String variableName = "x";

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }
}
