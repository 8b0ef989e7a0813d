package com.example.villagerecruits.intel;

import net.minecraft.core.BlockPos;

/** What a faction knows of one foreign village centre. */
public final class IntelRecord {
    public IntelState state;
    public BlockPos targetCenter;
    public String targetFactionId;
    public int garrisonEstimate;
}
