// Stand-in for the host (Minecraft): packed coordinates into the hurt/flash overlay texture.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** Column 0 (no white flash) of row 10, the untinted row. */
    public static final int NO_OVERLAY = pack(0, 10);

    private OverlayTexture() {
    }

    /** Low 16 bits: the column; high 16 bits: the row. */
    private static int pack(int u, int v) {
        return u | v << 16;
    }

    /** The flash amount 0..1 picks one of 16 columns; a hurt entity takes the red row 3. */
    public static int pack(float u, boolean hurt) {
        // Clamped to 0..15 here; Minecraft does not clamp the column.
        return pack(Math.clamp((int) (u * 15.0f), 0, 15), hurt ? 3 : 10);
    }
}
