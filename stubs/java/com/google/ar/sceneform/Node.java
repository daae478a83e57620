// Stand-in for Sceneform's com.google.ar.sceneform.Node: keeps parent, children, local position,
// rotation and scale, and the renderable; world values are derived from the parents. Nothing is
// drawn.
package com.google.ar.sceneform;

import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Renderable;
import com.google.ar.sceneform.rendering.RenderableInstance;

public class Node extends NodeParent {

    private NodeParent parent;
    private Vector3 localPosition = new Vector3();
    private Quaternion localRotation = new Quaternion();
    private Vector3 localScale = Vector3.one();
    private RenderableInstance renderableInstance;

    public Node() {
    }

    public void setParent(NodeParent newParent) {
        if (parent == newParent) {
            return;
        }
        if (parent != null) {
            parent.children.remove(this);
        }
        parent = newParent;
        if (newParent != null) {
            newParent.children.add(this);
        }
    }

    public NodeParent getParent() {
        return parent;
    }

    public Scene getScene() {
        if (parent instanceof Scene) {
            return (Scene) parent;
        }
        if (parent instanceof Node) {
            return ((Node) parent).getScene();
        }
        return null;
    }

    /**
     * The instance is only kept; Sceneform's Node also attaches it to the renderer while the node
     * is active in a scene.
     */
    public RenderableInstance setRenderable(Renderable renderable) {
        renderableInstance = renderable == null ? null : new RenderableInstance(this, renderable);
        return renderableInstance;
    }

    public Renderable getRenderable() {
        return renderableInstance == null ? null : renderableInstance.getRenderable();
    }

    public void setLocalPosition(Vector3 position) {
        localPosition = new Vector3(position.x, position.y, position.z);
    }

    public Vector3 getLocalPosition() {
        return new Vector3(localPosition.x, localPosition.y, localPosition.z);
    }

    public void setLocalRotation(Quaternion rotation) {
        localRotation = rotation.normalized();
    }

    public Quaternion getLocalRotation() {
        return new Quaternion(localRotation.x, localRotation.y, localRotation.z, localRotation.w);
    }

    public void setLocalScale(Vector3 scale) {
        localScale = new Vector3(scale.x, scale.y, scale.z);
    }

    public Vector3 getLocalScale() {
        return new Vector3(localScale.x, localScale.y, localScale.z);
    }

    public Vector3 getWorldPosition() {
        if (!(parent instanceof Node)) {
            return getLocalPosition();
        }
        Node p = (Node) parent;
        Vector3 ps = p.getWorldScale();
        Vector3 scaled = new Vector3(localPosition.x * ps.x, localPosition.y * ps.y, localPosition.z * ps.z);
        return Vector3.add(p.getWorldPosition(), Quaternion.rotateVector(p.getWorldRotation(), scaled));
    }

    public Quaternion getWorldRotation() {
        if (!(parent instanceof Node)) {
            return getLocalRotation();
        }
        return Quaternion.multiply(((Node) parent).getWorldRotation(), localRotation);
    }

    public void setWorldRotation(Quaternion rotation) {
        if (!(parent instanceof Node)) {
            setLocalRotation(rotation);
        } else {
            setLocalRotation(Quaternion.multiply(((Node) parent).getWorldRotation().inverted(), rotation));
        }
    }

    public Vector3 getWorldScale() {
        if (!(parent instanceof Node)) {
            return getLocalScale();
        }
        Vector3 ps = ((Node) parent).getWorldScale();
        return new Vector3(localScale.x * ps.x, localScale.y * ps.y, localScale.z * ps.z);
    }

    /** Called once per frame by the scene; the stand-in has no frame loop, so only callers run it. */
    public void onUpdate(FrameTime frameTime) {
    }
}
