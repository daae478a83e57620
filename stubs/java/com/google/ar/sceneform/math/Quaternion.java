// Stand-in for Sceneform's com.google.ar.sceneform.math.Quaternion: real rotation maths.
package com.google.ar.sceneform.math;

public class Quaternion {

    public float x;
    public float y;
    public float z;
    public float w = 1f;

    public Quaternion() {
    }

    /**
     * Components are stored exactly as given, while Sceneform's constructor normalises them, so
     * non-unit input behaves differently here.
     */
    public Quaternion(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /** Rotation of the given angle in degrees about the axis. */
    public Quaternion(Vector3 axis, float degrees) {
        Quaternion q = axisAngle(axis, degrees);
        this.x = q.x;
        this.y = q.y;
        this.z = q.z;
        this.w = q.w;
    }

    public static Quaternion identity() {
        return new Quaternion();
    }

    public static Quaternion axisAngle(Vector3 axis, float degrees) {
        Vector3 n = axis.normalized();
        double half = Math.toRadians(degrees) / 2.0;
        float s = (float) Math.sin(half);
        return new Quaternion(n.x * s, n.y * s, n.z * s, (float) Math.cos(half));
    }

    /** Hamilton product lhs * rhs: rhs is applied first. The result is normalised. */
    public static Quaternion multiply(Quaternion lhs, Quaternion rhs) {
        Quaternion q = new Quaternion(
                lhs.w * rhs.x + lhs.x * rhs.w + lhs.y * rhs.z - lhs.z * rhs.y,
                lhs.w * rhs.y - lhs.x * rhs.z + lhs.y * rhs.w + lhs.z * rhs.x,
                lhs.w * rhs.z + lhs.x * rhs.y - lhs.y * rhs.x + lhs.z * rhs.w,
                lhs.w * rhs.w - lhs.x * rhs.x - lhs.y * rhs.y - lhs.z * rhs.z);
        return q.normalized();
    }

    /**
     * Rotation that turns the local +Z axis toward forwardInWorld and keeps local +Y as close to
     * desiredUpInWorld as possible.
     */
    public static Quaternion lookRotation(Vector3 forwardInWorld, Vector3 desiredUpInWorld) {
        Vector3 f = forwardInWorld.normalized();
        Vector3 r = Vector3.cross(desiredUpInWorld, f).normalized();
        Vector3 u = Vector3.cross(f, r);
        // rotation matrix with the columns r, u, f
        float m00 = r.x, m01 = u.x, m02 = f.x;
        float m10 = r.y, m11 = u.y, m12 = f.y;
        float m20 = r.z, m21 = u.z, m22 = f.z;
        float trace = m00 + m11 + m22;
        Quaternion q = new Quaternion();
        if (trace > 0f) {
            float s = (float) Math.sqrt(trace + 1f) * 2f;
            q.w = 0.25f * s;
            q.x = (m21 - m12) / s;
            q.y = (m02 - m20) / s;
            q.z = (m10 - m01) / s;
        } else if (m00 > m11 && m00 > m22) {
            float s = (float) Math.sqrt(1f + m00 - m11 - m22) * 2f;
            q.w = (m21 - m12) / s;
            q.x = 0.25f * s;
            q.y = (m01 + m10) / s;
            q.z = (m02 + m20) / s;
        } else if (m11 > m22) {
            float s = (float) Math.sqrt(1f + m11 - m00 - m22) * 2f;
            q.w = (m02 - m20) / s;
            q.x = (m01 + m10) / s;
            q.y = 0.25f * s;
            q.z = (m12 + m21) / s;
        } else {
            float s = (float) Math.sqrt(1f + m22 - m00 - m11) * 2f;
            q.w = (m10 - m01) / s;
            q.x = (m02 + m20) / s;
            q.y = (m12 + m21) / s;
            q.z = 0.25f * s;
        }
        return q.normalized();
    }

    public Quaternion normalized() {
        float len = (float) Math.sqrt(x * x + y * y + z * z + w * w);
        return len == 0f ? new Quaternion() : new Quaternion(x / len, y / len, z / len, w / len);
    }

    public Quaternion inverted() {
        return new Quaternion(-x, -y, -z, w).normalized();
    }

    public static Vector3 rotateVector(Quaternion q, Vector3 v) {
        Quaternion p = new Quaternion(v.x, v.y, v.z, 0f);
        Quaternion qi = new Quaternion(-q.x, -q.y, -q.z, q.w);
        Quaternion a = product(q, p);
        Quaternion r = product(a, qi);
        return new Vector3(r.x, r.y, r.z);
    }

    private static Quaternion product(Quaternion l, Quaternion r) {
        return new Quaternion(
                l.w * r.x + l.x * r.w + l.y * r.z - l.z * r.y,
                l.w * r.y - l.x * r.z + l.y * r.w + l.z * r.x,
                l.w * r.z + l.x * r.y - l.y * r.x + l.z * r.w,
                l.w * r.w - l.x * r.x - l.y * r.y - l.z * r.z);
    }

    @Override
    public String toString() {
        return "[x=" + x + ", y=" + y + ", z=" + z + ", w=" + w + "]";
    }
}
