/*
 * Registers a renderer factory for each of five entity types when renderers are registered, and
 * only on the client's mod event bus. The mother and son types share one renderer class and differ
 * only by the model asset name passed to it.
 */
package dev.alroren.client;

import dev.alroren.AlroRenMod;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "alroren", bus = EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class AlroRenClient {
    @SubscribeEvent
    public static void renderers(final EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(AlroRenMod.MOTHER.get(),
                context -> new AlroRenRenderer(context, "golden_mother"));
        event.registerEntityRenderer(AlroRenMod.SON.get(),
                context -> new AlroRenRenderer(context, "niu_lai"));
        // The echo and pillar renderers take only the context, because their models are fixed
        // inside each class.
        event.registerEntityRenderer(AlroRenMod.ECHO.get(), CowEchoRenderer::new);
        event.registerEntityRenderer(AlroRenMod.PILLAR.get(), EarthPillarRenderer::new);
        event.registerEntityRenderer(AlroRenMod.SKILL_VISUAL.get(), SkillVisualRenderer::new);
    }
}
