/*
 * Creates the mod's single SimpleChannel and registers every message on it. The channel accepts a
 * peer only when both sides report the same version string. register gives each message a numeric
 * id from its place in the call sequence and binds the class to its encode, decode and handle
 * methods. register must run before any message is sent, and client and server must register the
 * same list in the same order.
 */
package com.example.villagerecruits.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** The mod's one network channel and its messages. */
public final class VRNetwork
{
    private VRNetwork() {}

    /**
     * Changing this string makes this build refuse peers still on the old one, because both
     * acceptance tests below compare with equals.
     */
    private static final String VERSION = "1";

    /**
     * The supplier reports this side's version; the first predicate checks the server's version on
     * a client, the second a client's version on the server.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("village_recruits", "main"), () -> VERSION, VERSION::equals, VERSION::equals);

    /** Registers every message; called once from the mod's constructor. */
    public static void register()
    {
        // Ids are assigned by position from 0, so these 31 messages run from id 0 (S2CWikiData) to
        // id 30 (C2SContractAction); moving, removing or inserting a line shifts the id of every
        // later message, and both sides must agree on them.
        int id = 0;
        // Each call binds a class to its encode, to the decode that rebuilds it from the buffer,
        // and to the handle that runs on arrival with the network context.
        CHANNEL.registerMessage(id++, S2CWikiData.class, S2CWikiData::encode, S2CWikiData::decode, S2CWikiData::handle);
        CHANNEL.registerMessage(id++, S2CWikiReminder.class, S2CWikiReminder::encode, S2CWikiReminder::decode, S2CWikiReminder::handle);
        CHANNEL.registerMessage(id++, C2SWikiOpened.class, C2SWikiOpened::encode, C2SWikiOpened::decode, C2SWikiOpened::handle);
        CHANNEL.registerMessage(id++, S2CTechEditorData.class, S2CTechEditorData::encode, S2CTechEditorData::decode, S2CTechEditorData::handle);
        CHANNEL.registerMessage(id++, C2SSaveTech.class, C2SSaveTech::encode, C2SSaveTech::decode, C2SSaveTech::handle);
        CHANNEL.registerMessage(id++, C2SDeleteTech.class, C2SDeleteTech::encode, C2SDeleteTech::decode, C2SDeleteTech::handle);
        CHANNEL.registerMessage(id++, S2CMarkerData.class, S2CMarkerData::encode, S2CMarkerData::decode, S2CMarkerData::handle);
        CHANNEL.registerMessage(id++, S2CArmoryData.class, S2CArmoryData::encode, S2CArmoryData::decode, S2CArmoryData::handle);
        CHANNEL.registerMessage(id++, S2CFactoryData.class, S2CFactoryData::encode, S2CFactoryData::decode, S2CFactoryData::handle);
        // A nested class is registered like any top-level message and takes the next id, 9.
        CHANNEL.registerMessage(id++, C2SSaveFaction.Result.class, C2SSaveFaction.Result::encode, C2SSaveFaction.Result::decode, C2SSaveFaction.Result::handle);
        CHANNEL.registerMessage(id++, S2CMerchantData.class, S2CMerchantData::encode, S2CMerchantData::decode, S2CMerchantData::handle);
        CHANNEL.registerMessage(id++, C2SMerchantTrade.class, C2SMerchantTrade::encode, C2SMerchantTrade::decode, C2SMerchantTrade::handle);
        CHANNEL.registerMessage(id++, C2SMerchantBuy.class, C2SMerchantBuy::encode, C2SMerchantBuy::decode, C2SMerchantBuy::handle);
        CHANNEL.registerMessage(id++, C2SMerchantDeposit.class, C2SMerchantDeposit::encode, C2SMerchantDeposit::decode, C2SMerchantDeposit::handle);
        CHANNEL.registerMessage(id++, C2SMerchantWithdraw.class, C2SMerchantWithdraw::encode, C2SMerchantWithdraw::decode, C2SMerchantWithdraw::handle);
        CHANNEL.registerMessage(id++, C2SMerchantSetPrice.class, C2SMerchantSetPrice::encode, C2SMerchantSetPrice::decode, C2SMerchantSetPrice::handle);
        CHANNEL.registerMessage(id++, C2SMerchantSetEmeraldFloor.class, C2SMerchantSetEmeraldFloor::encode, C2SMerchantSetEmeraldFloor::decode, C2SMerchantSetEmeraldFloor::handle);
        CHANNEL.registerMessage(id++, C2SMerchantSetRecruitTax.class, C2SMerchantSetRecruitTax::encode, C2SMerchantSetRecruitTax::decode, C2SMerchantSetRecruitTax::handle);
        CHANNEL.registerMessage(id++, C2SMerchantSetReserve.class, C2SMerchantSetReserve::encode, C2SMerchantSetReserve::decode, C2SMerchantSetReserve::handle);
        CHANNEL.registerMessage(id++, C2SMerchantAutoSell.class, C2SMerchantAutoSell::encode, C2SMerchantAutoSell::decode, C2SMerchantAutoSell::handle);
        CHANNEL.registerMessage(id++, C2SMerchantOffer.class, C2SMerchantOffer::encode, C2SMerchantOffer::decode, C2SMerchantOffer::handle);
        CHANNEL.registerMessage(id++, C2SMerchantOrder.class, C2SMerchantOrder::encode, C2SMerchantOrder::decode, C2SMerchantOrder::handle);
        CHANNEL.registerMessage(id++, S2CLeaderPanelData.class, S2CLeaderPanelData::encode, S2CLeaderPanelData::decode, S2CLeaderPanelData::handle);
        CHANNEL.registerMessage(id++, C2SRequestLeaderPanel.class, C2SRequestLeaderPanel::encode, C2SRequestLeaderPanel::decode, C2SRequestLeaderPanel::handle);
        CHANNEL.registerMessage(id++, C2SCommandTeleport.class, C2SCommandTeleport::encode, C2SCommandTeleport::decode, C2SCommandTeleport::handle);
        CHANNEL.registerMessage(id++, C2SRequestTech.class, C2SRequestTech::encode, C2SRequestTech::decode, C2SRequestTech::handle);
        CHANNEL.registerMessage(id++, C2STechAction.class, C2STechAction::encode, C2STechAction::decode, C2STechAction::handle);
        // By the same count S2CTechData gets id 27.
        CHANNEL.registerMessage(id++, S2CTechData.class, S2CTechData::encode, S2CTechData::decode, S2CTechData::handle);
        CHANNEL.registerMessage(id++, C2SArmoryEdit.class, C2SArmoryEdit::encode, C2SArmoryEdit::decode, C2SArmoryEdit::handle);
        CHANNEL.registerMessage(id++, S2CContractData.class, S2CContractData::encode, S2CContractData::decode, S2CContractData::handle);
        CHANNEL.registerMessage(id++, C2SContractAction.class, C2SContractAction::encode, C2SContractAction::decode, C2SContractAction::handle);
    }
}
