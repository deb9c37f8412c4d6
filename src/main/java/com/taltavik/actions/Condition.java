package com.taltavik.actions;

import com.taltavik.gamemanager.GameObject;

/**
 * Represents a predicate for an input to be met. It can be associated with an instance by name. 
 * Implements negation. It is associated with a LogicJunction, which in turn represents part of an expression.
 */
class Condition {
    String name;
    private boolean negated;
    private boolean state;
    GameObject entity;
    
    public Condition(String name) {
        // Every "!" is stripped from the name, so "!!a" is the single negation of "a".
        negated = name.startsWith("!");
        this.name = name.replace("!", "");
    }
    
    public void setState(boolean value) {
        state = value;
    }
    
    /**
     * Negation flips the stored state: a negated condition is met while its state is false.
     */
    public boolean isMet() {
        return negated != state;
    }
}
