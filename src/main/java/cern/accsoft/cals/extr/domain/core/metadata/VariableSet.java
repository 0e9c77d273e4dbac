/*
 * A collection of variables backed by an ArrayList, keeping insertion order and duplicates.
 * AbstractCollection builds contains, isEmpty and similar methods on iterator() and size().
 */
package cern.accsoft.cals.extr.domain.core.metadata;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Variables in the order they were added.
 */
public class VariableSet extends AbstractCollection<Variable> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<Variable> variables = new ArrayList<>();

    public VariableSet() {
    }

    public void addVariable(Variable variable) {
        variables.add(variable);
    }

    @Override
    public boolean add(Variable variable) {
        // Always true, since the list accepts every element, null and duplicates included.
        addVariable(variable);
        return true;
    }

    public Variable getVariable(int index) {
        return variables.get(index);
    }

    /**
     * Removes every variable with this name; true if one was removed.
     */
    public boolean remove(String variableName) {
        // Overloads rather than overrides Collection.remove(Object); a String-typed argument
        // selects this one. A null argument matches no variable, because equals(null) is false.
        return variables.removeIf(v -> v.getVariableName().equals(variableName));
    }

    @Override
    public Iterator<Variable> iterator() {
        return variables.iterator();
    }

    @Override
    public int size() {
        return variables.size();
    }
}
