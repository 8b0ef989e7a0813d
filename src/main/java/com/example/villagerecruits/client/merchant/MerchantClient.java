/*
 * Receives merchant data from the server on the client. A message flagged invalid only produces a
 * chat warning and leaves the stored view untouched. A valid one replaces the shared volatile
 * view, then either opens a fresh MerchantScreen or tells an already open one to refresh.
 */
package com.example.villagerecruits.client.merchant;

import com.example.villagerecruits.network.S2CMerchantData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Client-side handler for merchant data sent by the server. */
@OnlyIn(Dist.CLIENT)
public final class MerchantClient {

    /** The latest merchant view received from the server. */
    public static volatile S2CMerchantData view;

    private MerchantClient() {}

    public static void accept(S2CMerchantData msg) {
        // An invalid message returns early, so the previous view stays in place and no screen
        // opens or updates.
        if (!msg.valid) {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            if (player != null) player.m_5661_(Component.m_237113_(
                    "\u00a7cVillage Recruits: the merchant data sent by the server doesn't match this " +
                    "client's mod version \u2014 install the same version of the addon."), false);
            return;
        }
        // The view is replaced before either branch below runs, so a screen opened or notified
        // here comes after the new data is stored.
        view = msg;
        Minecraft mc = Minecraft.m_91087_();
        // When open is false and no MerchantScreen is showing, the data is only stored.
        if (msg.open) {
            mc.m_91152_(new MerchantScreen());
        } else if (mc.f_91080_ instanceof MerchantScreen open) {
            open.onDataUpdated();
        }
    }
}
