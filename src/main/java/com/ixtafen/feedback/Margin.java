/*
 * Mutable four-sided margin in dp, used for dialog padding and width. equals treats two margins as
 * equal when every side differs by less than 1e-7.
 */
package com.ixtafen.feedback;

import androidx.annotation.NonNull;

import java.util.Objects;

final class Margin {
    public float left;
    public float top;
    public float right;
    public float bottom;

    @Override
    public boolean equals(Object obj) {
      if (this == obj) return true;
      if (obj == null || Margin.class != obj.getClass()) return false;
      Margin o = (Margin) obj;
      // Compares each side with an absolute tolerance, not with exact float equality.
      return Math.abs(o.left - left) < 1e-7f && Math.abs(o.top - top) < 1e-7f && Math.abs(o.right - right) < 1e-7f && Math.abs(o.bottom - bottom) < 1e-7f;
    }

    @Override
    public int hashCode() {
      // Hashes the exact float values, each boxed to Float.
      return Objects.hash(left, top, right, bottom);
    }

    @Override
    public @NonNull String toString() {
      return "Margin{left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + '}';
    }
}
