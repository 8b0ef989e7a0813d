package com.example.villagerecruits.client.faction;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The faction a player is building in the faction wizard. The wizard's steps are lost with the
 * rest of the faction editor; only the type the wizard holds remains.
 */
@OnlyIn(Dist.CLIENT)
public final class FactionDraft {}
