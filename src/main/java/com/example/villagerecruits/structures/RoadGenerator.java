package com.example.villagerecruits.structures;

import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityRoadPlanner;
import com.example.villagerecruits.structures.cityplan.RoadSegment;

import java.util.ArrayDeque;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** Generates a village's road network, the cross of streets out of its centre, a budget of cells at a time. */
public final class RoadGenerator {

    private RoadGenerator() {}

    /** One network being generated into {@link #plan}. */
    public static final class Job {
        public final ServerLevel level;
        public final BlockPos center;
        public final RoadPlan plan;
        private final CityPlan scratch;
        private final ArrayDeque<RoadSegment> todo = new ArrayDeque<>();
        private final int startY;

        public Job(ServerLevel level, BlockPos start) {
            this.level = level;
            this.center = start;
            this.plan = new RoadPlan(level, start);
            this.scratch = new CityPlan("__road_generator__", start);
            this.startY = CityRoadPlanner.centerRoadY(start);
            for (BlockPos tip : CityRoadPlanner.standaloneCrossTips(start)) todo.add(new RoadSegment(start, tip, true));
        }

        /** Walks streets while the cell budget lasts (a street costs its length times its width); true when all are done. */
        public boolean advance(int cells) {
            while (!todo.isEmpty() && cells > 0) {
                RoadSegment seg = todo.poll();
                int reach = CityRoadPlanner.walkStreet(level, scratch, seg, startY, plan);
                cells -= 3 * (Math.max(0, reach) + 1);
            }
            return todo.isEmpty();
        }
    }
}
