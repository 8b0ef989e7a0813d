// Stand-in for Immersive Aircraft's VehicleInventoryDescription: which inventory slots are of which kind.
package immersive_aircraft.entity.inventory;

import java.util.ArrayList;
import java.util.List;

/** The slots of a vehicle's inventory, in order, each with its kind. */
public class VehicleInventoryDescription {
    /** One slot: its kind and its index in the inventory. */
    public record Slot(String type, int index) {}

    private final List<Slot> slots = new ArrayList<>();

    public VehicleInventoryDescription add(String type, int count) {
        for (int i = 0; i < count; i++) slots.add(new Slot(type, slots.size()));
        return this;
    }

    public int size() { return slots.size(); }

    /** The slots of one kind, in order. */
    public List<Slot> getSlots(String type) {
        List<Slot> out = new ArrayList<>();
        for (Slot s : slots) if (s.type().equals(type)) out.add(s);
        return out;
    }
}
