package com.example.villagerecruits.sky.service;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

/** The registry of aviation service stations, by landing pad. */
public final class ServiceStations {

    private ServiceStations() {}

    /** pad -> station; filled by {@link com.example.villagerecruits.data.ServiceStationSaveData}. */
    public static final Map<BlockPos, ServiceStation> STATIONS = new HashMap<>();

    /** The station on this pad, or null. */
    public static ServiceStation at(BlockPos pad) {
        return pad == null ? null : STATIONS.get(pad.m_7949_());
    }
}
