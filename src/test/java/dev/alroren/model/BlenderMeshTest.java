/*
 * Builds gzip-compressed mesh streams in the layout BlenderMesh.read expects, from a Spec whose
 * defaults form a valid one-triangle, one-bone, two-clip mesh. It then checks that read accepts
 * that mesh, that read rejects each single-field corruption with IOException, and that pose blends
 * frames, wraps looping clips and holds non-looping ones. pose fills a caller-sized array with six
 * floats for each vertex and uses a caller-sized scratch array of twelve floats for each bone. The
 * last test opens each shipped model through the client resource manager and poses every clip
 * listed for it.
 */
package dev.alroren.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.zip.GZIPOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class BlenderMeshTest {
    /** What the test stream holds; each bad case changes one thing. */
    private static final class Spec {
        int magic = 0x47434D31, bones = 1, vertices = 3, joint = 0, frames = 3;
        int[] indices = {0, 1, 2};
        float weight = 1.0f, fps = 20.0f, x = 0.0f;
        String[] names = {"idle", "stomp"};
        /**
         * When true, one extra byte is written after the last clip.
         */
        boolean trailing;
    }

    /**
     * A triangle at (0,0,0), (1,0,0), (0,1,0) facing +Z, one bone; clip "idle" loops, "stomp"
     * does not, and in both the bone moves by (f, 2f, 0) at frame f.
     */
    private static InputStream stream(Spec spec) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(bytes))) {
            // The header holds the magic, bone count, vertex count, index count and clip count,
            // written by DataOutputStream as big-endian ints.
            for (int value : new int[] {spec.magic, spec.bones, spec.vertices, spec.indices.length, spec.names.length})
                out.writeInt(value);
            for (int vertex = 0; vertex < spec.vertices; vertex++) {
                // Each vertex gets six floats, a position and then the normal (0, 0, 1); x shifts
                // every vertex's position, so a NaN can be planted.
                for (float value : new float[] {vertex == 1 ? 1 + spec.x : spec.x, vertex == 2 ? 1 : 0, 0, 0, 0, 1})
                    out.writeFloat(value);
                // Three colour bytes come first, then four bytes with spec.joint first, matching
                // the four weights written next, of which only the first is nonzero.
                out.write(new byte[] {(byte) 0xC0, 0x20, 0x10, (byte) spec.joint, 0, 0, 0});
                for (float weight : new float[] {spec.weight, 0, 0, 0}) out.writeFloat(weight);
            }
            for (int index : spec.indices) out.writeInt(index);
            for (int clip = 0; clip < spec.names.length; clip++) {
                out.writeUTF(spec.names[clip]);
                // Only the first clip, idle, loops.
                out.writeBoolean(clip == 0);
                out.writeInt(spec.frames);
                out.writeFloat(spec.fps);
                for (int frame = 0; frame < spec.frames; frame++)
                    for (int bone = 0; bone < spec.bones; bone++)
                        for (float value : new float[] {1, 0, 0, frame, 0, 1, 0, 2 * frame, 0, 0, 1, 0})
                            out.writeFloat(value);
            }
            if (spec.trailing) out.write(0);
        }
        // The try block closes the gzip stream first, so its trailer is already in bytes when they
        // are copied.
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    private static BlenderMesh mesh() throws IOException {
        return BlenderMesh.read(stream(new Spec()));
    }

    /** Where pose puts vertex 0 (the origin), as {x, y}. */
    private static float[] origin(BlenderMesh mesh, String clip, float frame) {
        // vertexCount * 6 is exactly the size pose accepts; an array one float short is refused.
        float[] out = new float[mesh.vertexCount * 6];
        mesh.pose(clip, frame, out, new float[12]);
        return new float[] {out[0], out[1]};
    }

    @Test
    void readsAndPosesAMesh() throws IOException {
        BlenderMesh mesh = mesh();
        assertEquals(3, mesh.vertexCount);
        assertEquals(1, mesh.boneCount);
        assertArrayEquals(new int[] {0, 1, 2}, mesh.indices);
        // The colour bytes C0 20 10 come back as one int with FF in the top byte.
        assertEquals(0xFFC02010, mesh.colors[2]);
        assertEquals(List.of("idle", "stomp"), List.copyOf(mesh.clips.keySet()));
        float[] out = new float[18];
        mesh.pose("stomp", 1.5f, out, new float[12]);
        // Frame 1.5 blends (1, 2, 0) and (2, 4, 0); the normal keeps its direction and length.
        assertArrayEquals(new float[] {1.5f, 3, 0, 0, 0, 1, 2.5f, 3, 0, 0, 0, 1, 1.5f, 4, 0, 0, 0, 1},
                out, 1e-6f);
    }

    @Test
    void refusesAWrongMagicNumber() {
        Spec spec = new Spec();
        spec.magic = 0x47434D32;
        assertThrows(IOException.class, () -> BlenderMesh.read(stream(spec)));
    }

    @Test
    void refusesBadStreams() {
        // The cases are: no bones and 129 bones; no vertices; no clips; a one-frame clip; no
        // indices; an index count that is not a multiple of three; weights summing to 0.5 or 1.5;
        // a joint past the last bone; indices 3 and -1 outside the three vertices; a capitalised,
        // empty or repeated clip name; 0.5 and 61 fps; a trailing byte; and a NaN position, a NaN
        // weight or an infinite fps.
        List<Consumer<Spec>> cases = List.of(
                spec -> spec.bones = 0,
                spec -> spec.bones = 129,
                spec -> spec.vertices = 0,
                spec -> spec.names = new String[0],
                spec -> spec.frames = 1,
                spec -> spec.indices = new int[0],
                spec -> spec.indices = new int[] {0, 1, 2, 0},
                spec -> spec.weight = 0.5f,
                spec -> spec.weight = 1.5f,
                spec -> spec.joint = 1,
                spec -> spec.indices = new int[] {0, 1, 3},
                spec -> spec.indices = new int[] {0, 1, -1},
                spec -> spec.names = new String[] {"idle", "Stomp"},
                spec -> spec.names = new String[] {"idle", ""},
                spec -> spec.names = new String[] {"idle", "idle"},
                spec -> spec.fps = 0.5f,
                spec -> spec.fps = 61.0f,
                spec -> spec.trailing = true,
                spec -> spec.x = Float.NaN,
                spec -> spec.weight = Float.NaN,
                spec -> spec.fps = Float.POSITIVE_INFINITY);
        for (int i = 0; i < cases.size(); i++) {
            Spec spec = new Spec();
            cases.get(i).accept(spec);
            // The message carries the index, so a failure shows which entry read accepted.
            assertThrows(IOException.class, () -> BlenderMesh.read(stream(spec)), "case " + i);
        }
    }

    @Test
    void wrapsLoopingClipsAndHoldsTheOthers() throws IOException {
        BlenderMesh mesh = mesh();
        // Three frames loop with period 2, so 2.5 plays as 0.5 and 4 as 0.
        assertArrayEquals(new float[] {0.5f, 1}, origin(mesh, "idle", 2.5f), 1e-6f);
        assertArrayEquals(new float[] {0, 0}, origin(mesh, "idle", 4.0f), 1e-6f);
        // Past its last frame, stomp holds frame 2 at (2, 4), and before frame 0 it holds frame 0;
        // a negative frame on the looping idle also gives frame 0, where wrapping -0.5 with period
        // 2 would have given 1.5 and (1.5, 3).
        assertArrayEquals(new float[] {2, 4}, origin(mesh, "stomp", 7.0f), 1e-6f);
        assertArrayEquals(new float[] {0, 0}, origin(mesh, "stomp", -3.0f), 1e-6f);
        assertArrayEquals(new float[] {0, 0}, origin(mesh, "idle", -0.5f), 1e-6f);
    }

    @Test
    void refusesBadPoseArguments() throws IOException {
        BlenderMesh mesh = mesh();
        float[] out = new float[18], bones = new float[12];
        // Each call throws IllegalArgumentException: a clip the mesh lacks, a NaN or infinite
        // frame, an output one float short of 18, and a bone array one short of 12.
        assertThrows(IllegalArgumentException.class, () -> mesh.pose("walk", 0, out, bones));
        assertThrows(IllegalArgumentException.class, () -> mesh.pose("idle", Float.NaN, out, bones));
        assertThrows(IllegalArgumentException.class, () -> mesh.pose("idle", Float.POSITIVE_INFINITY, out, bones));
        assertThrows(IllegalArgumentException.class, () -> mesh.pose("idle", 0, new float[17], bones));
        assertThrows(IllegalArgumentException.class, () -> mesh.pose("idle", 0, out, new float[11]));
    }

    @Test
    void shippedAssetsHoldTheClipsTheirRenderersAsk() throws IOException {
        // These are the clips drawn for each asset; golden_mother lists roar where niu_lai lists
        // call.
        Map<String, List<String>> assets = Map.of(
                "golden_mother", List.of("idle", "walk", "charge", "stomp", "roar", "awaken"),
                "niu_lai", List.of("idle", "walk", "charge", "stomp", "call", "awaken"),
                "niu_lai_echo", List.of("idle", "charge"),
                "earth_pillar", List.of("idle"),
                "guardian_shield", List.of("idle"),
                "dream_shard", List.of("idle"),
                "charge_crescent", List.of("idle"),
                "earth_shard", List.of("idle"));
        for (Map.Entry<String, List<String>> asset : assets.entrySet()) {
            ResourceLocation location = ResourceLocation.fromNamespaceAndPath("alroren",
                    "models/entity/" + asset.getKey() + ".gcm.gz");
            try (InputStream stream = Minecraft.getInstance().getResourceManager().open(location)) {
                BlenderMesh mesh = BlenderMesh.read(stream);
                assertTrue(mesh.clips.keySet().containsAll(asset.getValue()), location.toString());
                float[] out = new float[mesh.vertexCount * 6];
                // For every listed clip, posing at frame 1.5 only has to finish without throwing.
                for (String clip : asset.getValue()) mesh.pose(clip, 1.5f, out, new float[mesh.boneCount * 12]);
            }
        }
    }
}
