/*
 * Combines the results of two conditions into one boolean.
 */
package com.taltavik.actions;

/**
 * Two conditions of an expression joined by an operator: 1 is OR, 2 is AND.
 */
class LogicJunction {
    Condition left;
    Condition right;
    int operator;

    /**
     * Any operator other than 1 acts as AND, and right is checked only when left does not already
     * decide the result.
     */
    public boolean isMet() {
        if (operator == 1) {
            return left.isMet() || right.isMet();
        }
        return left.isMet() && right.isMet();
    }
}
