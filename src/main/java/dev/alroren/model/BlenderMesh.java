/*
 * Decodes a gzip-compressed binary mesh into bind-pose vertices, packed colours, triangle indices,
 * per-vertex bone influences and named animation clips of baked bone matrices, then skins it on
 * demand. Static read wraps the stream and hands it to the private constructor, which checks every
 * count, index, weight and float as it reads and rejects the whole mesh on the first bad value.
 * After loading, pose blends two adjacent baked frames of one clip into the caller's scratch
 * buffer and transforms each vertex position and normal into the caller's output buffer.
 */
package dev.alroren.model;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Skinned mesh read from a gzip stream.
 *
 * The stream stores vertices, indices, vertex colours and baked bone matrices.
 * {@link #pose} linearly blends two neighbouring baked frames and skins directly
 * into a caller-supplied vertex buffer without allocating.
 */
public final class BlenderMesh {

  private static final int MAGIC = 0x47434D31; // GCM1
  private static final int MAX_VERTICES = 100_000;
  private static final int MAX_INDICES = 600_000;

  /**
   * Holds frames consecutive baked poses, each boneCount times twelve floats laid out frame after
   * frame; frames is at least 2 so blending always has a pair.
   */
  public record Clip(boolean loop, int frames, float fps, float[] matrices) {
  }

  public final int vertexCount;
  public final int boneCount;
  public final int[] indices;
  public final int[] colors;
  public final Map<String, Clip> clips;

  /** Interleaved local position and normal, six floats per vertex. */
  private final float[] bindVertices;
  /** Four joints per vertex. */
  private final int[] joints;
  /** Four normalized skin weights per vertex. */
  private final float[] weights;

  /**
   * Fields must be read in exactly this order: header counts, vertex records, indices, clips, then
   * end of stream.
   */
  private BlenderMesh(DataInputStream in) throws IOException {
    if (in.readInt() != MAGIC) throw new IOException("Not a Golden Cow mesh");
    // Capping bones at 128 keeps every valid joint within the unsigned byte range that each
    // influence is stored in.
    boneCount = bounded(in.readInt(), 1, 128, "bones");
    vertexCount = bounded(in.readInt(), 1, MAX_VERTICES, "vertices");
    int indexCount = bounded(in.readInt(), 3, MAX_INDICES, "indices");
    if (indexCount % 3 != 0) throw new IOException("Non-triangular index count");
    int clipCount = bounded(in.readInt(), 1, 16, "clips");

    bindVertices = new float[vertexCount * 6];
    colors = new int[vertexCount];
    joints = new int[vertexCount * 4];
    weights = new float[vertexCount * 4];
    indices = new int[indexCount];

    for (int vertex = 0; vertex < vertexCount; vertex++) {
      for (int component = 0; component < 6; component++)
        bindVertices[vertex * 6 + component] = finite(in.readFloat());
      // Packs three unsigned bytes as opaque ARGB, red in bits 16 to 23 and blue in the low byte.
      colors[vertex] = 0xFF000000
          | (in.readUnsignedByte() << 16)
          | (in.readUnsignedByte() << 8)
          | in.readUnsignedByte();
      for (int influence = 0; influence < 4; influence++)
        joints[vertex * 4 + influence] = bounded(in.readUnsignedByte(), 0, boneCount - 1, "joint");
      float total = 0.0f;
      for (int influence = 0; influence < 4; influence++) {
        float weight = finite(in.readFloat());
        // The small allowance above 1 admits float rounding in exported weights.
        if (weight < 0.0f || weight > 1.0001f) throw new IOException("Invalid skin weight");
        weights[vertex * 4 + influence] = weight;
        total += weight;
      }
      // For example, weights 0.5, 0.3, 0.2, 0 sum to 1 and pass, while 0.5, 0.3, 0.1, 0 sum to 0.9
      // and are rejected.
      if (Math.abs(total - 1.0f) > 0.001f) throw new IOException("Unnormalized vertex weights");
    }

    // Every index is checked to name an existing vertex.
    for (int index = 0; index < indices.length; index++)
      indices[index] = bounded(in.readInt(), 0, vertexCount - 1, "index");

    clips = new LinkedHashMap<>();
    for (int i = 0; i < clipCount; i++) {
      String name = in.readUTF();
      if (!name.matches("[a-z_]{1,24}")) throw new IOException("Invalid clip name");
      boolean loop = in.readBoolean();
      int frames = bounded(in.readInt(), 2, 240, "frames");
      float fps = finite(in.readFloat());
      if (fps < 1.0f || fps > 60.0f) throw new IOException("Invalid frame rate");
      float[] matrices = new float[frames * boneCount * 12];
      for (int index = 0; index < matrices.length; index++)
        matrices[index] = finite(in.readFloat());
      // Map.put returns the earlier clip when a name repeats, so a second clip with the same name
      // is rejected rather than silently replacing the first.
      if (clips.put(name, new Clip(loop, frames, fps, matrices)) != null)
        throw new IOException("Duplicate clip");
    }
    // Reading one more byte must hit end of stream, so extra bytes after the last clip are
    // rejected.
    if (in.read() != -1) throw new IOException("Unexpected trailing mesh data");
  }

  /**
   * Closing the wrappers at the end of the try also closes the stream passed in, even on failure.
   */
  public static BlenderMesh read(InputStream stream) throws IOException {
    try (DataInputStream in = new DataInputStream(new GZIPInputStream(stream))) {
      return new BlenderMesh(in);
    }
  }

  private static int bounded(int value, int min, int max, String label) throws IOException {
    if (value < min || value > max) throw new IOException("Invalid " + label + ": " + value);
    return value;
  }

  private static float finite(float value) throws IOException {
    if (!Float.isFinite(value)) throw new IOException("Non-finite mesh value");
    return value;
  }

  /**
   * Overwrites the first boneCount times twelve floats of boneScratch with the blended pose and
   * the first vertexCount times six floats of output.
   */
  public void pose(String clipName, float frame, float[] output, float[] boneScratch) {
    Clip clip = clips.get(clipName);
    if (clip == null) throw new IllegalArgumentException("Unknown clip: " + clipName);
    if (!Float.isFinite(frame)) throw new IllegalArgumentException("Non-finite animation frame");
    if (output.length < vertexCount * 6 || boneScratch.length < boneCount * 12)
      throw new IllegalArgumentException("Pose buffers too small");

    // Looping clips wrap over frames minus one steps, so the last frame is reached only as a blend
    // target; with 5 frames, frame 9.5 gives 9.5 mod 4 = 1.5, blending frames 1 and 2 half and
    // half.
    float time = clip.loop
        ? Math.max(0.0f, frame) % (clip.frames - 1)
      : Math.clamp(frame, 0.0f, clip.frames - 1);
    int lower = (int) time;
    // A non-looping clip at its end clamps to frame 4 of 5; upper also stays 4, so blend is 0.
    int upper = Math.min(lower + 1, clip.frames - 1);
    float blend = time - lower;
    int pose = boneCount * 12;
    for (int i = 0; i < pose; i++) {
      float first = clip.matrices[lower * pose + i];
      boneScratch[i] = first + blend * (clip.matrices[upper * pose + i] - first);
    }

    for (int vertex = 0; vertex < vertexCount; vertex++) {
      int source = vertex * 6;
      float x = bindVertices[source], y = bindVertices[source + 1], z = bindVertices[source + 2];
      float nx = bindVertices[source + 3], ny = bindVertices[source + 4], nz = bindVertices[source + 5];
      float px = 0.0f, py = 0.0f, pz = 0.0f, vx = 0.0f, vy = 0.0f, vz = 0.0f;
      for (int influence = 0; influence < 4; influence++) {
        float weight = weights[vertex * 4 + influence];
        if (weight == 0.0f) continue;
        // Each bone matrix is twelve floats, three rows of rotation-scale plus a translation in
        // the fourth column.
        int matrix = joints[vertex * 4 + influence] * 12;
        px += weight * (boneScratch[matrix] * x + boneScratch[matrix + 1] * y
          + boneScratch[matrix + 2] * z + boneScratch[matrix + 3]);
        py += weight * (boneScratch[matrix + 4] * x + boneScratch[matrix + 5] * y
          + boneScratch[matrix + 6] * z + boneScratch[matrix + 7]);
        pz += weight * (boneScratch[matrix + 8] * x + boneScratch[matrix + 9] * y
          + boneScratch[matrix + 10] * z + boneScratch[matrix + 11]);
        // Normals use only the 3x3 part, skipping translation, and are renormalised afterwards
        // because blending and scaling change their length.
        vx += weight * (boneScratch[matrix] * nx + boneScratch[matrix + 1] * ny
          + boneScratch[matrix + 2] * nz);
        vy += weight * (boneScratch[matrix + 4] * nx + boneScratch[matrix + 5] * ny
          + boneScratch[matrix + 6] * nz);
        vz += weight * (boneScratch[matrix + 8] * nx + boneScratch[matrix + 9] * ny
          + boneScratch[matrix + 10] * nz);
      }
      float length = (float) Math.sqrt(vx * vx + vy * vy + vz * vz);
      // A near-zero normal is divided by 1 instead, giving a zero vector rather than NaN.
      if (length < 1.0e-6f) length = 1.0f;
      output[source] = px;
      output[source + 1] = py;
      output[source + 2] = pz;
      output[source + 3] = vx / length;
      output[source + 4] = vy / length;
      output[source + 5] = vz / length;
    }
  }
}
