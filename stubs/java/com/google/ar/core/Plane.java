// Stand-in for ARCore's com.google.ar.core.Plane: a detected surface of the given type.
package com.google.ar.core;

public class Plane {

    public enum Type { HORIZONTAL_UPWARD_FACING, HORIZONTAL_DOWNWARD_FACING, VERTICAL }

    private final Type type;

    public Plane(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
