package com.example.villagerecruits.tanks;

import java.util.UUID;

import net.minecraft.core.BlockPos;

/** A tank sent out to a fight. */
public final class TankParty {

    private TankParty() {}

    /** One tank out: its vehicle and the objective it was sent at. */
    public static final class Deployment {
        public final UUID vehicleId;
        public final BlockPos objective;

        public Deployment(UUID vehicleId, BlockPos objective) {
            this.vehicleId = vehicleId;
            this.objective = objective;
        }
    }
}
