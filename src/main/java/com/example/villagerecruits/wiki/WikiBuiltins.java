/*
 * Builds every page of the in-game manual as fixed data and hands each page to WikiRegistry.put.
 * register() calls six private builders in a set order, and each builder constructs one or more
 * WikiEntry objects. A WikiEntry takes an id in the village_recruits namespace, a group string
 * (basics, addon, mods or changes), a title, a third string that is either empty or a short mod
 * id, a summary, an integer and a List.of WikiTab pages. Each tab's content comes from blocks(),
 * which copies text, heading and spacer blocks into a fresh list. The class keeps no state of its
 * own, so every page lives only in WikiRegistry.
 */
package com.example.villagerecruits.wiki;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The manual itself. */
public final class WikiBuiltins {
    /**
     * The private constructor, together with the final class, means nothing can create or subclass
     * this holder. Every member is static and is reached through the class name, starting with
     * register().
     */
    private WikiBuiltins() {}

    /**
     * Pages exist in WikiRegistry only once this has run, because nothing here builds them lazily.
     * The call order (basics, addon, flightEconomy, pickingASide, mods, changes) differs from the
     * order the methods are written in, and it is the order in which put receives the entries. A
     * second call builds new objects for the same ids and puts them again. What happens to a
     * repeated id is decided by WikiRegistry.put, not here.
     */
    public static void register() {
        // The only put whose group string is basics.
        basics();
        // Puts nine addon-group entries. Later calls add more addon pages: flightEconomy,
        // pickingASide, and one entry inside mods().
        addon();
        flightEconomy();
        pickingASide();
        // Besides the mods group, this also puts the modern-uniform page, which it files under the
        // addon group string.
        mods();
        // Runs last and puts the single changes-group entry. Its text refers to earlier pages by
        // the path a reader sees, such as "The Addon > Service Stations", not by entry id.
        changes();
    }

    /**
     * Puts one addon-group page with three tabs: the rules for joining someone else's fight, the
     * reward, and the exceptions. Inside a tab, a spacer comes before every heading except a
     * heading that opens the tab, as in the third tab. Headings group short text blocks into named
     * sections. Colour codes mark outcomes: §a (green) for the side you protect and §c (red) for
     * the side that turns on you.
     */
    private static void pickingASide() {
        WikiRegistry.put(new WikiEntry("village_recruits:picking_a_side", "addon",
                "Picking a Side in a Battle", "", "", 0, List.of(new WikiTab("How it works", blocks(
                WikiBlock.text("Two villages are fighting - a \u00a7fbattle in the field\u00a77, or a \u00a7fsiege"
                        + "\u00a77. You are standing in it and you belong to neither."),
                WikiBlock.text("\u00a7fHit a soldier of one side and you have joined the other.\u00a77 That is"
                        + " the whole rule. The \u00a7ffirst\u00a77 blow decides, so joining is a decision,"
                        + " not something you can flick back and forth by swinging at whoever is closest."),
                WikiBlock.spacer(),
                WikiBlock.heading("What changes the moment you commit"),
                WikiBlock.text("\u00a7aYour blows on your new side do nothing\u00a77 - and theirs on you do"
                        + " nothing either. You cannot cut down the men you are fighting for, and their"
                        + " arrows will not find your back."),
                WikiBlock.text("\u00a7cThe side you hit comes for you\u00a77, and for any recruits you"
                        + " brought with you."),
                WikiBlock.text("A \u00a7fbar at the top of the screen\u00a77 shows the two sides, even though"
                        + " you belong to neither faction."),
                WikiBlock.spacer(),
                WikiBlock.heading("Your troops are in it with you"),
                WikiBlock.text("Everything above covers the recruits you \u00a7fhired\u00a77 as well as your"
                        + " own body. You joined the battle with your company. Their blows on your side"
                        + " are stopped too, and the enemy treats them as it treats you."))),
            new WikiTab("What you get out of it", blocks(
                WikiBlock.text("If the side you fought for \u00a7fwins\u00a77, and you are \u00a7fstill there"
                        + "\u00a77 when it does, that faction remembers it: you gain \u00a7fstanding"
                        + "\u00a77 with them. Check it with \u00a7f/vrcontracts standing\u00a77."),
                WikiBlock.text("It is paid \u00a7fonce for the fight\u00a77, never per kill - so there is"
                        + " nothing to grind at a border skirmish. You have to be near the fight at the end;"
                        + " committing with one arrow and walking away earns nothing."),
                WikiBlock.text("\u00a77Standing opens a faction's Noble contracts, its shop and eventually"
                        + " its gates. See \u00a7fThe Addon > Contracts and Standing\u00a77."),
                WikiBlock.spacer(),
                WikiBlock.heading("Losing costs you nothing"),
                WikiBlock.text("Back the wrong side and you simply gain nothing. You took the risk; there is"
                        + " no penalty on top of having been on the losing end of a battle."))),
            new WikiTab("Careful", blocks(
                WikiBlock.heading("Civilians count, slowly"),
                WikiBlock.text("One misplaced swing at a \u00a7fvillager or a worker\u00a77 will not enlist"
                        + " you. \u00a7fThree\u00a77 will - and it counts across different people, so"
                        + " finishing one off is not a free pass to start on the next."),
                WikiBlock.text("\u00a78A soldier commits you immediately. Only civilians get the allowance."),
                WikiBlock.spacer(),
                WikiBlock.heading("If you are already in a faction"),
                WikiBlock.text("You are on \u00a7fyour own side\u00a77 from the start and nothing can put you"
                        + " on the other one. No stray arrow can commit you against your own village."),
                WikiBlock.text("\u00a78You are not paid standing for defending your own village - standing"
                        + " measures what an \u00a7foutsider\u00a77 has done for a faction."),
                WikiBlock.spacer(),
                WikiBlock.heading("It ends with the fight"),
                WikiBlock.text("A commitment lasts for \u00a7fthat fight only\u00a77. When the battle or the"
                        + " siege resolves you are free again - free to take the other side's contracts,"
                        + " or to fight against them tomorrow."))))));
    }

    /**
     * Puts the basics-group page, the only entry in that group. Its three tabs cover the faction
     * model, joining a village by a chat phrase, and a command list. The tabs use plain text
     * blocks, with one heading ("Worth knowing") at the top of the commands tab and spacers
     * between paragraphs.
     */
    private static void basics() {
        WikiRegistry.put(new WikiEntry("village_recruits:first_hour", "basics",
                "Your First Hour", "", "", 0, List.of(
            new WikiTab("What this is", blocks(
                WikiBlock.text("Every village in the world is a FACTION. It has a treasury, an army, opinions"
                        + " about its neighbours, and it builds itself up without you."),
                WikiBlock.text("Villagers and recruits are assigned to the nearest village by their BED. That"
                        + " is the whole rule, and everything else - who pays them, who they fight for, whose"
                        + " walls they build - follows from it."),
                WikiBlock.spacer(),
                WikiBlock.text("You can ignore all of it and play normally. Villages will grow, trade and go"
                        + " to war whether or not you take part."))),
            new WikiTab("Joining a village", blocks(
                WikiBlock.text("Stand near a village centre and say in chat:"),
                WikiBlock.text("\u00a7f\"I would like to join your army\""),
                WikiBlock.text("\u00a77The nearest village within 40 blocks answers. Walking into a claim"
                        + " that will have you also prints the invitation once."),
                WikiBlock.spacer(),
                WikiBlock.text("You do not have to join anything. Staying FACTIONLESS is a playable role: you"
                        + " can take contracts from any village's Noble, run a service station, and rob what"
                        + " you like - see the pages on those."))),
            new WikiTab("Commands", blocks(
                WikiBlock.heading("Worth knowing"),
                WikiBlock.text("\u00a7f/vrwiki \u00a77- this book."),
                WikiBlock.text("\u00a7f/vrconfig \u00a77- what the server has turned on."),
                WikiBlock.text("\u00a7f/vrcontracts \u00a77- your standing with every faction, and why."),
                WikiBlock.text("\u00a7f/vrsky stations \u00a77- your service stations and what they earn."),
                WikiBlock.text("\u00a7f/vrconvoy \u00a77- convoys on the road right now."),
                WikiBlock.spacer(),
                WikiBlock.text("\u00a77Most commands are open to everybody. The ones that change the world for"
                        + " other people are the operator's."))))));
    }

    /**
     * Puts one addon-group page about air-freight fuel, airframe upgrades and wartime throttle.
     * Unlike most addon pages, it passes "immersive_aircraft" as its third string and a non-empty
     * summary sentence. Its three tabs are "Burning fuel", "Upgrades" and "Wartime". Text refers
     * to the stations page by its displayed title "Service Stations" and to the /vrsky flights
     * command.
     */
    private static void flightEconomy() {
        // The summary is joined from two literals with +. The integer is 6, the same value the
        // custom-research entry uses. The fuel tab states the break-off band as a range,
        // highlighted in white, of 40% down to 30% of a full load. The wartime tab colours HARD
        // with §c (red) and EASY with §a (green). The upgrades tab lists four parts, one line
        // each: Nether Engine, Eco Engine, Steel Boiler and Industrial Gears.
        WikiRegistry.put(new WikiEntry("village_recruits:flight_economy", "addon",
                "Fuel, Upgrades & Urgency", "immersive_aircraft",
                "With Immersive Aircraft installed, villages fly freight - and that freight burns real coal,"
                        + " priced by what is bolted to the airframe and by whether there is a war on.", 6,
                List.of(
            new WikiTab("Burning fuel", blocks(
                WikiBlock.text("A civilian air convoy pays for the distance it flies, in coal blocks out of"
                        + " its boiler and its pilot's pack."),
                WikiBlock.text("A full load carries a freighter a few thousand blocks. Once it is down to"
                        + " somewhere between \u00a7f40%\u00a77 and \u00a7f30%\u00a77 it breaks off and looks"
                        + " for somewhere to buy more - see \u00a7fService Stations\u00a77."),
                WikiBlock.text("\u00a77Each flight has its own point in that range, so an aerodrome's"
                        + " freighters do not all arrive at one deck at once."),
                WikiBlock.text("\u00a77Short hops cost almost nothing. Long hauls are what make a station on"
                        + " the route worth building."),
                WikiBlock.spacer(),
                WikiBlock.text("A thirsty flight compares what each station will COST it: the fee, plus the"
                        + " detour to get there. Undercut the pad down the road and the traffic comes to you -"
                        + " unless you are so far off the route that the fuel eats the saving."))),
            new WikiTab("Upgrades", blocks(
                WikiBlock.text("What you bolt to an airframe changes how a village flies it. The numbers are"
                        + " read from the aircraft mod itself, so a datapack that retunes them retunes this"
                        + " too."),
                WikiBlock.spacer(),
                WikiBlock.text("\u00a7fNether Engine\u00a77 - much faster, much thirstier."),
                WikiBlock.text("\u00a7fEco Engine\u00a77 - slower, and drinks very little."),
                WikiBlock.text("\u00a7fSteel Boiler\u00a77 - faster, thirstier."),
                WikiBlock.text("\u00a7fIndustrial Gears\u00a77 - same speed, less fuel."),
                WikiBlock.spacer(),
                WikiBlock.text("Engine changes shorten the journey estimate, so a fitted freighter is"
                        + " genuinely on a tighter schedule and a slow one is given the time it needs."))),
            new WikiTab("Wartime", blocks(
                WikiBlock.text("A village at war - or sending to somebody at war - flies its freight"
                        + " \u00a7cHARD\u00a77. It arrives sooner and burns a great deal more coal, because a"
                        + " convoy that lands after the siege is decided delivered nothing."),
                WikiBlock.text("When nothing anywhere is at war, freight is flown \u00a7aEASY\u00a77: slower,"
                        + " and cheaper to run."),
                WikiBlock.spacer(),
                WikiBlock.text("Short journeys are always flown normally - there is nothing to gain either way"
                        + " over a few hundred blocks."),
                WikiBlock.text("\u00a77The throttle is chosen when the convoy leaves and does not change"
                        + " mid-flight. \u00a7f/vrsky flights\u00a77 shows it."))))));
    }

    /**
     * Puts nine addon-group entries, one WikiRegistry.put each, in this order: factions,
     * custom_research, economy, trading, doctrine, mines, contracts, stations, sky. Their integers
     * are 0, 6, 1, 2, 2, 1, 2, 3 and 4. Only the sky entry passes a non-empty third string and a
     * summary; the other eight pass two empty strings.
     */
    private static void addon() {
        // Factions page, with two tabs covering AI behaviour and player leadership. It is the only
        // entry in this method with no colour codes at all; emphasis is done with capitals such as
        // SPLIT and REBEL. It refers to an "Intelligence" topic by name only.
        WikiRegistry.put(new WikiEntry("village_recruits:factions", "addon", "Factions & War", "", "", 0,
                List.of(
            new WikiTab("How a village thinks", blocks(
                WikiBlock.text("A village decides for itself who to befriend and who to attack, from how"
                        + " strong it is, how rich it is, and who is nearest. It will not attack somewhere"
                        + " it has never found - see Intelligence."),
                WikiBlock.text("A faction that loses its capital may SPLIT. One that is badly run long"
                        + " enough may see a secondary village REBEL and break away as a new faction,"
                        + " already at war with it."))),
            new WikiTab("If you lead one", blocks(
                WikiBlock.text("A player faction is not run by the AI. Nothing declares war, accepts an"
                        + " alliance or answers a call to arms without its leader - the AI proposes and the"
                        + " leader decides."),
                WikiBlock.text("Refusing an ally's call to arms breaks the alliance. Ignoring it does not."))))));
        // Four-tab guide to the /vrtech editor: what locking does, a numbered six-step build
        // walkthrough, pricing, and notes. The step numbers are written into the text in white
        // (§f), with §7 switching back to gray after each. The one §e (yellow) span marks that
        // tier is only a label. The closing footnote in §8 (dark gray) gives the permission level
        // as 2. The integer 6 matches flightEconomy's entry.
        WikiRegistry.put(new WikiEntry("village_recruits:custom_research", "addon",
                "Making Your Own Research", "", "", 6, List.of(
            new WikiTab("What it is", blocks(
                WikiBlock.text("You can add your own entries to the research tree, and lock equipment behind"
                        + " them. No extra mod, no files - \u00a7f/vrtech editor\u00a77 builds one with"
                        + " buttons."),
                WikiBlock.text("What it writes is a real \u00a7fdatapack\u00a77 inside your world. Zip the"
                        + " folder it names and it works in any other world, and on a server."),
                WikiBlock.spacer(),
                WikiBlock.heading("What locking actually does"),
                WikiBlock.text("A village cannot \u00a7fbuy, issue or produce\u00a77 a locked item until its"
                        + " faction has researched your technology. That includes the village merchant, who"
                        + " will refuse to make one."),
                WikiBlock.text("\u00a78It does NOT stop you crafting or using the item. The lock is about"
                        + " what villages field, so being in no faction never locks you out of anything."))),
            new WikiTab("Building one", blocks(
                WikiBlock.text("\u00a7f1. Name it.\u00a77 The \u00a7fid\u00a77 is what /vrtech uses. Choose"
                        + " it carefully: it is what a faction's researched levels are saved under, so"
                        + " changing it later abandons their progress."),
                WikiBlock.text("\u00a7f2. Where it sits.\u00a77 Branch, tier and how many levels. \u00a7e"
                        + "Tier is only a label\u00a77 - what decides where the node draws is what it"
                        + " REQUIRES."),
                WikiBlock.text("\u00a7f3. What it costs\u00a77 to research, and \u00a7f4. what comes first"
                        + "\u00a77 - prerequisites are picked from a list, never typed."),
                WikiBlock.text("\u00a7f5. What it unlocks.\u00a77 Pick items straight out of your inventory,"
                        + " so modded gear works and nothing can be mistyped. With several levels, each"
                        + " level unlocks its own items."),
                WikiBlock.text("\u00a7f6. Save.\u00a77 It appears in the research screen at once."))),
            new WikiTab("Pricing what it unlocks", blocks(
                WikiBlock.text("Every unlocked item is priced \u00a7fAuto\u00a77 by default: the game works"
                        + " out what it costs a village from the item's own recipe."),
                WikiBlock.text("Use \u00a7fSet by hand\u00a77 when that cannot work - an item with no recipe,"
                        + " or one whose recipe needs materials a village cannot produce. Without a price"
                        + " those stay unlocked but unbuyable."),
                WikiBlock.spacer(),
                WikiBlock.text("\u00a78The 'produced by' note beside each material matters: a village can"
                        + " only pay with something it has the building for."))),
            new WikiTab("Notes", blocks(
                WikiBlock.text("A technology that unlocks \u00a7fnothing\u00a77 is legal - it becomes a"
                        + " gateway you can put others behind."),
                WikiBlock.text("If \u00a7fnone\u00a77 of its items exist on your install (the mod is"
                        + " missing) the technology is \u00a7fhidden\u00a77 rather than shown. Install the"
                        + " mod and it appears."),
                WikiBlock.text("Deleting one does not delete what factions researched: put a file back"
                        + " under the \u00a7fsame id\u00a77 and it all comes back."),
                WikiBlock.text("\u00a78Needs permission level 2."))))));
        // Economy page, with two tabs. The first names three money destinations: the treasury, an
        // EXPANSION fund and a CONSTRUCTION fund. The second describes building and roads, and
        // prints the /vrfixroadlevel command in white. Only that command carries a colour code
        // here.
        WikiRegistry.put(new WikiEntry("village_recruits:economy", "addon", "Economy & Building", "", "", 1,
                List.of(
            new WikiTab("Where money comes from", blocks(
                WikiBlock.text("Villagers and workers earn a village its income. Income is split between the"
                        + " treasury, an EXPANSION fund that may only be spent founding new villages, and a"
                        + " CONSTRUCTION fund that buys the blocks its builder places."),
                WikiBlock.text("Materials are REAL. A lumberjack fells trees, a miner digs, and what they"
                        + " produce sits in the village's chests - which is also what makes it stealable."))),
            new WikiTab("Building", blocks(
                WikiBlock.text("A village lays out a city plan, then builds it with a Workers builder, one"
                        + " structure at a time, paying for each in materials it actually has."),
                WikiBlock.text("Roads follow the ground and turn every one-block rise into a flight of"
                        + " stairs. If yours were laid by an older version, \u00a7f/vrfixroadlevel\u00a77"
                        + " updates the settings."))))));
        // Trading page, with three tabs: buying and selling, running your own shop as a leader,
        // and producing stock on the Goods tab. Tab names from the merchant screen (Buy, Offers,
        // Stock, Goods) are highlighted in white so they stand apart from the prose. RESERVE is
        // written in capitals because the text ties it to both selling and production.
        WikiRegistry.put(new WikiEntry("village_recruits:trading", "addon",
                "Trading With Villages", "", "", 2, List.of(
            new WikiTab("Buying and selling", blocks(
                WikiBlock.text("Every village merchant trades \u00a7fboth ways\u00a77. He buys what his"
                        + " village needs off you for emeralds, and on the \u00a7fBuy\u00a77 tab he sells"
                        + " you what it has to spare."),
                WikiBlock.text("A village never sells itself short: it only parts with what it has"
                        + " \u00a7fabove\u00a77 the level it wants to keep, and closes the moment the shelf"
                        + " reaches that level. So what a rich neighbour is willing to sell tells you what"
                        + " it is sitting on."),
                WikiBlock.text("Buying back always costs more than selling did. That is deliberate - without"
                        + " it you could sell a stack, buy it straight back and repeat for free money, and"
                        + " there would be no reason to do anything else."),
                WikiBlock.text("\u00a7fWhat a village will buy depends on what it is doing.\u00a77 One that"
                        + " has decided to armour its troops in a metal starts buying that metal, modded"
                        + " ones included - so a merchant's shopping list is a window into the village's"
                        + " plans."))),
            new WikiTab("Running your own shop", blocks(
                WikiBlock.text("As a faction \u00a7fleader\u00a77, the merchant screen's \u00a7fOffers"
                        + "\u00a77 tab decides what your merchants deal in: what they buy, what they sell,"
                        + " and at what price. Everything is shared across all your merchants - change it"
                        + " once."),
                WikiBlock.text("\u00a7f+ Add material\u00a77 lets you point at an item from your inventory,"
                        + " and your merchants start trading in whatever it is made of. Anything your"
                        + " villages can \u00a7fstore\u00a77 can be traded, modded metals included."),
                WikiBlock.text("Your merchants never sell below the \u00a7fRESERVE\u00a77 you set on the"
                        + " Stock tab. That is the same floor auto-selling stops at, so between them they"
                        + " can never empty your stores past what you said to keep."))),
            new WikiTab("Making things to sell", blocks(
                WikiBlock.text("On the \u00a7fGoods\u00a77 tab you can tell your villages to \u00a7fmake"
                        + "\u00a77 something and keep it in stock: pick an item, set how many to keep, set a"
                        + " price. They build them out of your own materials and stop at that number, making"
                        + " more when a customer buys one."),
                WikiBlock.text("\u00a7fYour troops are always served first.\u00a77 Production only ever"
                        + " spends materials above your reserves, so setting a reserve on a metal means"
                        + " your shop can never eat the metal your soldiers are armed with."),
                WikiBlock.text("They make \u00a7fone at a time\u00a77, every few seconds, so a large order fills"
                        + " over minutes rather than draining everything at once. Anything your Armory could"
                        + " buy for a soldier can be made here - as long as you have researched what it needs."))))));
        // Two-tab page on how AI villages pick troop gear and how a player faction's Armory
        // differs. The last text of the first tab is a §8 footnote naming the operator command
        // /vrarmorydiag doctrine. The second tab opens with a white (§f) sentence saying a player
        // faction is left untouched.
        WikiRegistry.put(new WikiEntry("village_recruits:doctrine", "addon",
                "How Villages Arm Themselves", "", "", 2, List.of(
            new WikiTab("They choose their own gear", blocks(
                WikiBlock.text("An AI village decides what its troops wear. It looks at every piece of"
                        + " equipment in your modpack - \u00a7fincluding gear from other mods\u00a77 - and"
                        + " judges each one on its real armour, toughness, damage and speed. Nothing is"
                        + " hard-coded, so a mod you installed last week is considered exactly like"
                        + " iron is."),
                WikiBlock.text("What it can BUY is not the question, though. A village only adopts a kit it"
                        + " can \u00a7fkeep supplying\u00a77 from its own production. One that could afford"
                        + " a single set of diamond plate per soldier has not built an army, it has spent"
                        + " its savings - and the first battle would leave it with neither."),
                WikiBlock.text("So what a village fields tells you what it MINES. A neighbour in unfamiliar"
                        + " armour is sitting on a seam you do not have, and that is worth trading for,"
                        + " escorting convoys for, or taking."),
                WikiBlock.text("\u00a7fYou can supply them.\u00a77 Materials you leave in a village's chests"
                        + " count as that village's supply, so keeping a faction stocked with a metal lets"
                        + " it equip the gear made from that metal. Stop supplying and the effect fades"
                        + " over the next hour or so, and they fall back to what their own mines support."),
                WikiBlock.text("\u00a78Ops: /vrarmorydiag doctrine explains the nearest village's choice slot"
                        + " by slot, and what it actually produces."))),
            new WikiTab("Your Armory is your own", blocks(
                WikiBlock.text("\u00a7fNone of this touches a player faction.\u00a77 Your loadouts are"
                        + " yours: nothing rewrites them, and when you change one your troops re-equip"
                        + " straight away."),
                WikiBlock.text("AI villages re-arm \u00a7fslowly\u00a77 instead - a few troops at a time,"
                        + " over minutes. A village that has just found something better will visibly"
                        + " change over, rather than the whole army swapping kit in one blink."),
                WikiBlock.text("They also will not spend the materials their next technology needs. A"
                        + " village that armoured its line in the iron its research wanted would stop"
                        + " teching for ever, and being out-teched is far worse than being a tier behind"
                        + " in armour."))))));
        // Mines page, with two tabs: deposits and seams, then digging until the mine is worked
        // out. Each tab closes with a §8 footnote. The first names the /vrstock sites command. The
        // second names the exhaustedMineKeepsProducing key in economy.toml, exactly as a server
        // owner would type it.
        WikiRegistry.put(new WikiEntry("village_recruits:mines", "addon", "Mines & Seams", "", "", 1,
                List.of(
            new WikiTab("Every mine is different", blocks(
                WikiBlock.text("A village mine sits on its own DEPOSIT, decided by where it was dug and"
                        + " never changing. Two villages with the same buildings do not bring up the same"
                        + " rocks."),
                WikiBlock.text("Every mine has \u00a7fcoal, iron and copper\u00a77 - no village is ever"
                        + " stranded without the metal to arm itself - but one mine's iron may run three"
                        + " times another's."),
                WikiBlock.text("On top of that a mine holds a few SEAMS: whatever else can be mined in your"
                        + " world, including ores from other mods. How likely an ore is, and how much of it"
                        + " comes up, follows how common that ore actually is underground - so a mod's common"
                        + " ore is common in mines too, and its rare one stays rare."),
                WikiBlock.text("A mine's deposit is settled the day it starts working and never changes."
                        + " \u00a7fAdding an ore mod later does not put that ore into mines that already"
                        + " exist\u00a77 - the ground around them was made before it - but mines dug after it"
                        + " can sit on a seam of it."),
                WikiBlock.text("\u00a7fThis is worth knowing before you pick a fight.\u00a77 A village with"
                        + " a seam you lack is worth trading with, escorting convoys for, or taking."),
                WikiBlock.text("\u00a78Ops: /vrstock sites lists every production site and prints each"
                        + " mine's seam."))),
            new WikiTab("Digging and running dry", blocks(
                WikiBlock.text("While you are there, the miner really digs: a shaft down under the mine hut,"
                        + " branch tunnels off the bottom, and a new level deeper when a level is worked"
                        + " out. Everything he brings up is real and goes in the village chests."),
                WikiBlock.text("He will not touch \u00a7fbedrock\u00a77 and stops a few blocks above it."
                        + " When the last level down there is worked out, the mine is DUG OUT - and from"
                        + " then on it earns its deposit in the abstract instead, the same way a mine earns"
                        + " while nobody is watching."),
                WikiBlock.text("\u00a78So a village never silently loses its stone supply. Server owners can"
                        + " turn that off, or make it pay less, with exhaustedMineKeepsProducing in"
                        + " economy.toml."))))));
        // Contracts and standing page, with two tabs. It uses the title "Contracts & Standing",
        // while pickingASide's text calls it "Contracts and Standing". The second tab prints
        // /vrcontracts pardon in white and describes three effects of a pardon: clearing the debt,
        // withdrawing the bounty and restoring station trust.
        WikiRegistry.put(new WikiEntry("village_recruits:contracts", "addon",
                "Contracts & Standing", "", "", 2, List.of(
            new WikiTab("Working for a village", blocks(
                WikiBlock.text("Every village's NOBLE keeps a contract board. Take work, finish it, get"
                        + " paid in emeralds and in STANDING with that faction - and only that faction."),
                WikiBlock.text("Standing is per faction on purpose. A week's work for one village makes you"
                        + " a stranger to the one across the valley."))),
            new WikiTab("Losing standing", blocks(
                WikiBlock.text("Killing a faction's people costs standing. Far enough down and it posts a"
                        + " BOUNTY on you: a contract any other free agent may take, and its own soldiers"
                        + " come for you when they see you."),
                WikiBlock.text("A player faction's leader can forgive you with \u00a7f/vrcontracts pardon"
                        + "\u00a77, which clears the debt, withdraws the bounty and restores service-station"
                        + " trust. An AI village never forgets - there is nobody to ask."))))));
        // Service-stations page, with four tabs: what a station is, setup, earnings and risk.
        // Literal figures in the text are 10 minutes for the marker loan, a 5x5 large deck, up to
        // four chests within 6 blocks, and 30 seconds to refuel. The fee commands show their
        // arguments in angle brackets, <n> and <percent>, which appear to the player as written.
        WikiRegistry.put(new WikiEntry("village_recruits:stations", "addon",
                "Service Stations", "", "", 3, List.of(
            new WikiTab("What they are", blocks(
                WikiBlock.text("Civilian air convoys burn real fuel. When a flight runs low it looks for"
                        + " somewhere to refuel - and a landing pad you have marked as a SERVICE STATION"
                        + " is somewhere it can."),
                WikiBlock.text("You do not need a faction. This is the clearest thing a factionless player"
                        + " can build a living on."))),
            new WikiTab("Setting one up", blocks(
                WikiBlock.text("\u00a7f/vrsky marker\u00a77 lends you a Service Marker for 10 minutes"
                        + " (\u00a7f/vrsky marker large\u00a77 for a 5x5 deck)."),
                WikiBlock.text("Right-click the ground with it: that lays a landing pad AND opens a station"
                        + " on it. Right-click an existing pad to mark that instead."),
                WikiBlock.text("Put COAL in up to four chests within 6 blocks. That is what you sell, and"
                        + " where you are paid."),
                WikiBlock.text("Set your price with \u00a7f/vrsky station fee emeralds <n>\u00a77 or"
                        + " \u00a7f/vrsky station fee goods <percent>\u00a77."),
                WikiBlock.spacer(),
                WikiBlock.text("\u00a77A pad is INVISIBLE. \u00a7f/vrsky stations\u00a77 lists yours and"
                        + " says what is wrong with each; \u00a7f/vrsky pad clear\u00a77 removes one."))),
            new WikiTab("Is it worth it?", blocks(
                WikiBlock.text("\u00a7f/vrsky stations\u00a77 shows what each pad has earned: flights"
                        + " served, emeralds taken, coal sold. A station on a route nobody flies earns"
                        + " nothing, and it will say so."),
                WikiBlock.text("The map tooltip shows a passing air convoy's FUEL. A freighter is a customer"
                        + " only when it is low, so that is how you judge a site before building on it."))),
            new WikiTab("Risk", blocks(
                WikiBlock.text("Refuelling takes 30 seconds and the fuel and payment move at the END of it."
                        + " A flight driven off before it finishes leaves with nothing, and you are paid"
                        + " nothing."),
                WikiBlock.text("A parked freighter is the ONLY moment an air convoy can be reached, so that"
                        + " is when raiders and bandits come. Hitting the crew restarts the clock - so does"
                        + " anything else that hurts them."),
                WikiBlock.spacer(),
                WikiBlock.text("\u00a77Robbing a flight on your own deck - killing its crew or taking from"
                        + " its hold - blacklists your station with that faction. Do it three times and it"
                        + " will not deal with you anywhere. Opening your OWN faction's hold is not robbery,"
                        + " but you cannot take anything out of it."))))));
        // Sky-villages page. Like flightEconomy, it passes "immersive_aircraft" as its third
        // string and a summary, with the integer 4. It has two tabs: the islands themselves, and
        // air convoys, which are flown by recruits and carry the pilots' emeralds. AERONAUTICS is
        // written in capitals as the required technology.
        WikiRegistry.put(new WikiEntry("village_recruits:sky", "addon", "Sky Villages",
                "immersive_aircraft",
                "Rare floating islands whose centre piece builds aircraft. A sky faction runs an aerodrome,"
                        + " flies its cargo by airship instead of walking it, and can found ordinary"
                        + " settlements on the ground below.", 4, List.of(
            new WikiTab("Islands", blocks(
                WikiBlock.text("A sky village is a floating island with a hall, a hangar and bridges out to"
                        + " smaller islets. It has no builder and no city plan roads in the ordinary sense -"
                        + " the island IS the layout."),
                WikiBlock.text("Reaching one at all needs the AERONAUTICS technology."))),
            new WikiTab("Air convoys", blocks(
                WikiBlock.text("A sky village sends its goods by cargo airship, flown by one of its own"
                        + " recruits. It cannot be intercepted in the air - nothing else in this world"
                        + " flies - which is why a refuelling stop matters so much."),
                WikiBlock.text("Pilots earn emeralds per delivery and carry them. That is worth remembering"
                        + " if you meet one on the ground."))))));
    }

    /**
     * Puts twelve entries. Eleven use the mods group string, and each of those passes a non-empty
     * third string and a summary; their integers are 0, 1, 2, 2, 2, 2, 3, 4, 5, 6 and 7, with the
     * value 2 used four times. The twelfth, modern_uniform, uses the addon group, an empty third
     * string and a summary. Compat-addon warnings throughout are styled §e (yellow).
     */
    private static void mods() {
        // The third string "immersive_aircraft" repeats the value on the flightEconomy and sky
        // entries. The single tab lists what the mod unlocks, then warns in §e (yellow) that a
        // separate compat addon is also needed, and says the login message reports which of the
        // two is missing.
        WikiRegistry.put(new WikiEntry("village_recruits:mod_immersive_aircraft", "mods",
                "Immersive Aircraft", "immersive_aircraft",
                "Adds the aircraft this addon's SKY VILLAGES fly. Without it no floating island is"
                        + " generated, the Aeronautics technology is hidden, and villages move everything on"
                        + " foot.", 0, List.of(
            new WikiTab("What it unlocks", blocks(
                WikiBlock.text("Floating sky villages, aerodromes and landing pads, air convoys, service"
                        + " stations, and armed airframes for a war."),
                WikiBlock.spacer(),
                WikiBlock.text("\u00a7eIt also needs the Immersive Aircraft Recruits compat addon.\u00a77 That"
                        + " compat IS the pilot: without it a village builds aircraft that nothing can fly,"
                        + " which is worse than not building them. The login message says which of the two is"
                        + " missing."))))));
        // Workers entry, with the third string "workers" and the integer 1. Both its summary and
        // its single tab describe the mod as required; the tab's last line says the addon does not
        // work without it.
        WikiRegistry.put(new WikiEntry("village_recruits:mod_workers", "mods",
                "Villager Workers", "workers",
                "A hard dependency. Its builder constructs every village structure, and its lumberjacks,"
                        + " miners, farmers and merchants are what a village's economy is made of.", 1,
                List.of(
            new WikiTab("What it unlocks", blocks(
                WikiBlock.text("Buildings, roads, production sites, the village merchant, and the couriers"
                        + " that carry convoys."),
                WikiBlock.text("This addon does not work without it."))))));
        WikiRegistry.put(new WikiEntry("village_recruits:mod_tacz", "mods",
                "TACZ (Timeless & Classics)", "tacz",
                "Modern firearms. With it, villages can research and field TACZ guns instead of bows -"
                        + " changing what a battle looks like entirely.", 2, List.of(
            new WikiTab("What it unlocks", blocks(
                WikiBlock.text("The PRECISION FIREARMS technology and TACZ weapons in the armoury, bought and"
                        + " issued like any other equipment."),
                WikiBlock.spacer(),
                WikiBlock.text("\u00a7eIt also needs the \u00a7frecruitstacz\u00a7e compat addon.\u00a77"
                        + " Without it the guns exist, the technology researches, the village issues them -"
                        + " and the recruit never fires."))))));
        // Although this is built in mods(), it is filed under the addon group with an empty third
        // string. Two tabs: the uniform rules (three headings, each after a spacer except the
        // first) and how it interacts with the Armory. The three colour names, black, green and
        // tan, are each highlighted white. The closing §8 footnote names the armoryModernUniform
        // key in the [armory] section of economy.toml, and the helmet names C1300 and Ronin.
        WikiRegistry.put(new WikiEntry("village_recruits:modern_uniform", "addon",
                "Modern Uniforms", "",
                "Research modern firearms and your troops stop dressing in iron. Every faction gets its"
                        + " own colour, and a set MATCHES.", 0, List.of(
            new WikiTab("How it works", blocks(
                WikiBlock.heading("Research Precision Arms, and the army re-kits"),
                WikiBlock.text("From then on a faction's automatic armour is \u00a7fmodern military kit"
                        + "\u00a77 - kevlar, a combat helmet, a plate carrier, a pack, knee pads - instead of"
                        + " iron and diamond."),
                WikiBlock.spacer(),
                WikiBlock.heading("A colour belongs to a FACTION"),
                WikiBlock.text("Each faction is given \u00a7fblack\u00a77, \u00a7fgreen\u00a77 or \u00a7ftan"
                        + "\u00a77, fixed for the life of the world, and every soldier in it wears that"
                        + " colour \u00a7fhead to foot\u00a77. You can tell whose troops those are across a"
                        + " field, before you can read a banner."),
                WikiBlock.text("\u00a78Take a village from someone and its garrison re-kits into your"
                        + " colours."),
                WikiBlock.spacer(),
                WikiBlock.heading("Officers wear the same colour, different helmet"),
                WikiBlock.text("Commanders take the \u00a7fC1300\u00a77, leaders the \u00a7fRonin\u00a77,"
                        + " and both carry a headset and night vision the line does not. An officer is"
                        + " pickable out of a formation without breaking the uniform."))),
            new WikiTab("It never overrides you", blocks(
                WikiBlock.text("\u00a7fAnything you pinned in the Armory wins.\u00a77 This dresses only the"
                        + " slots you left alone - it is what the automatic gear becomes, not a rule imposed"
                        + " on your doctrine."),
                WikiBlock.text("So you can set the weapon and let the uniform handle the armour, or pin one"
                        + " piece and keep the rest of the kit."),
                WikiBlock.spacer(),
                WikiBlock.heading("It is bought, not conjured"),
                WikiBlock.text("Every piece is paid for out of the village stockpile at its recipe price,"
                        + " like all other equipment. A faction with the technology and no leather still"
                        + " turns up in \u00a7firon\u00a77 until it has the materials."),
                WikiBlock.spacer(),
                WikiBlock.text("\u00a78Needs Modern Mayhem. A faction with a special ARCHETYPE keeps its own"
                        + " uniform instead - that is its identity. Server owners can switch this off with"
                        + " armoryModernUniform in economy.toml [armory]."))))));
        // JEI entry, with the third string "jei" and one tab. A heading is followed by how
        // dragging pins an item, the fallback of picking from the player's inventory, a §e note
        // that every rule still applies, and a §8 note about accessory slots.
        WikiRegistry.put(new WikiEntry("village_recruits:mod_jei", "mods",
                "JEI (Just Enough Items)", "jei",
                "Drag any item in the game straight onto an Armory slot to pin it - you do not have to"
                        + " be carrying one.", 2, List.of(
            new WikiTab("What it unlocks", blocks(
                WikiBlock.heading("Pin gear you do not own"),
                WikiBlock.text("Open a rank's gear screen, find an item in the JEI list, and drag it onto a"
                        + " slot. It pins exactly as if you had clicked it."),
                WikiBlock.text("\u00a77Without JEI the Armory picks from your own inventory, so you can only"
                        + " pin what you are carrying - awkward for the gear most worth planning for, since a"
                        + " doctrine is a \u00a7fplan\u00a77, not a purchase. You can perfectly well order"
                        + " diamond armour before the village owns any."),
                WikiBlock.spacer(),
                WikiBlock.text("\u00a7eIt does not skip the rules.\u00a77 The item still has to pass the"
                        + " technology gate, still costs materials, and still has to be something the village"
                        + " could ever obtain - a drop that fails any of those is refused in chat with the"
                        + " reason, exactly as a click would be."),
                WikiBlock.spacer(),
                WikiBlock.text("\u00a78On an accessory slot only the items that actually fit it will accept"
                        + " the drop, so JEI highlights the right slots for you."))))));
        // Curios entry, with four tabs: the accessories column, appearance only, how they are
        // issued, and crafting the Modern Mayhem gear. It is the most heading-heavy mods page. The
        // last tab cites a count of 43 accessories, the datapack name "VR: Modern Mayhem Recipes",
        // and the armoryCurios key under [armory] in economy.toml. The final footnote explains why
        // dye colour does not change recipe cost.
        WikiRegistry.put(new WikiEntry("village_recruits:mod_curios", "mods",
                "Curios (troop accessories)", "curios",
                "Dress your troops. The Armory grows an ACCESSORIES column, and whatever accessory mods you"
                        + " have installed fill it - capes, backpacks, goggles, masks.", 2, List.of(
            new WikiTab("What it unlocks", blocks(
                WikiBlock.heading("An Accessories column in the Armory"),
                WikiBlock.text("Open the Armory, click a rank, and the right-hand side of the gear screen"
                        + " lists every accessory slot your recruits have. Click one to browse, exactly like"
                        + " a weapon or a piece of armour."),
                WikiBlock.spacer(),
                WikiBlock.text("\u00a7eThe slots are not ours.\u00a77 They come from whichever accessory"
                        + " mods are installed, so the column shows what \u00a7fyour\u00a77 pack provides."
                        + " Install another accessory mod tomorrow and its items appear here with no further"
                        + " work."),
                WikiBlock.spacer(),
                WikiBlock.text("\u00a77Curios on its own registers the slots but adds no items. You want a"
                        + " mod that fills them - \u00a7fModern Mayhem\u00a77 is one."))),
            new WikiTab("Appearance only", blocks(
                WikiBlock.heading("An accessory gives a soldier NOTHING"),
                WikiBlock.text("No armour, no stats, no abilities - whatever it does when \u00a7fyou\u00a77"
                        + " wear it. It is a uniform, not equipment."),
                WikiBlock.text("This is deliberate. Accessory mods are balanced around a player who has one"
                        + " of each; forty soldiers wearing them would make the Armory a stat screen and"
                        + " every battle a question of which trinket you found."),
                WikiBlock.spacer(),
                WikiBlock.text("\u00a77Your own accessories are unaffected and work normally."))),
            new WikiTab("How they are issued", blocks(
                WikiBlock.heading("Bought like any other pick"),
                WikiBlock.text("An accessory costs materials from the same stockpile as a sword or a"
                        + " helmet, priced off its recipe. A village that cannot afford one yet simply issues"
                        + " it later."),
                WikiBlock.spacer(),
                WikiBlock.heading("Several become a company, not a uniform"),
                WikiBlock.text("Put more than one item on the same slot and they spread across the rank -"
                        + " each soldier keeps his own for good. The preview cycles through them so you can"
                        + " see the whole company."),
                WikiBlock.spacer(),
                WikiBlock.heading("Per rank, per type, per tier"),
                WikiBlock.text("Accessories are filed exactly like the rest of the doctrine, so your"
                        + " officers can be dressed differently from your line infantry. \u00a7fCopy to other"
                        + " tiers\u00a77 works on them too."),
                WikiBlock.spacer(),
                WikiBlock.text("\u00a78Server owners: armoryCurios in economy.toml [armory] turns the whole"
                        + " column off. Anything already set is kept and comes back if it is turned on"
                        + " again."))),
            new WikiTab("Crafting them", blocks(
                WikiBlock.heading("Modern Mayhem gear can be crafted"),
                WikiBlock.text("Modern Mayhem ships almost no recipes, so its armour and its 43 accessories"
                        + " could not be made, could not be put in the Armory picker, and could not be priced"
                        + " - which meant a village could never be issued any of it."),
                WikiBlock.text("This addon adds recipes for all of them, in the \u00a7fVR: Modern Mayhem"
                        + " Recipes\u00a77 datapack (on by default; untick it at world creation to leave the"
                        + " gear uncraftable)."),
                WikiBlock.spacer(),
                WikiBlock.heading("What they cost"),
                WikiBlock.text("\u00a7fArmour and rigs\u00a77 - leather, string and iron. \u00a7fBackpacks"
                        + "\u00a77 upgrade: a large one is built from a medium, and a medium from a small."),
                WikiBlock.text("\u00a7fNight vision and thermal optics\u00a77 - iron and redstone, with a"
                        + " glass lens. A four-tube GPNVG costs more of both than a PVS-14 monocular;"
                        + " thermal imagers take the most redstone."),
                WikiBlock.text("\u00a77Every ingredient is something a village can produce, so your troops"
                        + " can be issued any of it - there is no piece of this mod the Armory has to"
                        + " refuse."),
                WikiBlock.spacer(),
                WikiBlock.text("\u00a78Colour does not change the cost: black, green and tan of the same"
                        + " item craft the same way. The dyes that would tell them apart come from cactus"
                        + " and cocoa, which no village produces, and requiring one would put most of the"
                        + " wardrobe out of reach."))))));
        // Superb Warfare entry, with three tabs: what it unlocks, crews and ammunition. The crews
        // tab gives seat numbers: seat 0 is the driver and a technical's gun is at seat 2. So, for
        // example, an APC needs one crewman and carries six more in the back. The ammunition tab
        // pairs each weapon with a target class and names the /vrvehicle look command.
        WikiRegistry.put(new WikiEntry("village_recruits:mod_superbwarfare", "mods",
                "Superb Warfare", "superbwarfare",
                "Modern armour. Villages crew its GROUND vehicles - tanks, APCs, AA and technicals -"
                        + " and send them to fight.", 2, List.of(
            new WikiTab("What it unlocks", blocks(
                WikiBlock.text("A village can field Superb Warfare's \u00a7fground\u00a77 vehicles: tanks,"
                        + " APCs, anti-air, artillery and technicals."),
                WikiBlock.text("\u00a78Aircraft, boats and fixed turrets are deliberately left out - a"
                        + " village crews what it can drive to a battle."),
                WikiBlock.spacer(),
                WikiBlock.text("\u00a7eIt also needs the \u00a7fsuperbrecruits\u00a7e compat addon.\u00a77"
                        + " That is what teaches a recruit to drive and shoot at all; without it a crew"
                        + " sits in a vehicle that never moves."))),
            new WikiTab("Crews", blocks(
                WikiBlock.heading("Who sits where is read from the vehicle"),
                WikiBlock.text("Every seat that carries a weapon is a \u00a7ffighting\u00a77 position, and"
                        + " seat 0 is always the driver. Everything left over is the troop compartment."),
                WikiBlock.text("So an \u00a7fAPC\u00a77 needs only ONE crewman - its driver holds the"
                        + " cannon, the machine gun and the missiles - and the other six seats carry a"
                        + " squad. A \u00a7ftank\u00a77 has a real second gunner. A \u00a7ftechnical\u00a77"
                        + " keeps its gun in the bed, at seat 2."),
                WikiBlock.spacer(),
                WikiBlock.heading("APCs deliver infantry"),
                WikiBlock.text("Troops riding in the back \u00a7fget out when there is something to fight"
                        + "\u00a77 and climb back in when there is not. You do not order it; the vehicle"
                        + " does it."))),
            new WikiTab("Ammunition", blocks(
                WikiBlock.heading("The right barrel for the target"),
                WikiBlock.text("\u00a7fMachine gun\u00a77 against infantry - a shell spent on one man is a"
                        + " shell not spent on the tank behind him."),
                WikiBlock.text("\u00a7fAutocannon\u00a77 against light armour and vehicles of its own class:"
                        + " enough to open them, and it carries far more rounds."),
                WikiBlock.text("\u00a7fMissiles\u00a77 against heavy armour, which is the only thing that"
                        + " reliably kills it."),
                WikiBlock.spacer(),
                WikiBlock.text("\u00a78A vehicle that only has a cannon still shoots at infantry with it."
                        + " The rule is to prefer the right tool, never to hold fire without it."),
                WikiBlock.spacer(),
                WikiBlock.text("Vehicles are deployed with a \u00a7ffull battery\u00a77 and a load aboard -"
                        + " a flat battery does not move at all, and an empty one arrives with nothing to"
                        + " fire."),
                WikiBlock.text("\u00a78/vrvehicle look\u00a77 reports a vehicle's seating and which weapon it"
                        + " would choose for each kind of target."))))));
        // Warium entry, with one short tab. It is written with deeper indentation than the other
        // entries but builds the same structure: a text block, a spacer, and a §e note naming the
        // recruitswr compat addon.
        WikiRegistry.put(new WikiEntry("village_recruits:mod_warium", "mods", "Warium", "warium",
                "Period firearms and an armed faction archetype built around them.", 3, List.of(
                        new WikiTab("What it unlocks", blocks(
                                WikiBlock.text("The FIREARM MACHINING technology, Warium weapons in the"
                                        + " armoury, and the Warium faction archetype."),
                                WikiBlock.spacer(),
                                WikiBlock.text("\u00a7eNeeds the \u00a7frecruitswr\u00a7e compat addon\u00a77"
                                        + " for a recruit to actually shoot one."))))));
        // The id ends in mod_laendli but the third string is "laendli_transport"; the two are
        // separate arguments and need not match. One tab lists the tank factory and its roles,
        // then a §e note naming the crew compat addon.
        WikiRegistry.put(new WikiEntry("village_recruits:mod_laendli", "mods", "Laendli Transportation",
                "laendli_transport",
                "Armoured vehicles. With it a village can build a TANK FACTORY, crew battle tanks and"
                        + " send them to field battles and sieges.", 4, List.of(
            new WikiTab("What it unlocks", blocks(
                WikiBlock.text("The tank factory, its Foreman and Machinists, shell production, and armour"
                        + " on the battlefield."),
                WikiBlock.spacer(),
                WikiBlock.text("\u00a7eNeeds the Laendli Recruits compat addon\u00a77 for a recruit to crew"
                        + " one."))))));
        // Small Ships entry, with the third string "smallships" and the integer 5. It is a single
        // tab holding one text block.
        WikiRegistry.put(new WikiEntry("village_recruits:mod_smallships", "mods",
                "Small Ships", "smallships",
                "Sailing ships. Villages gain a CAPTAIN and can move goods and troops by water.", 5,
                List.of(
            new WikiTab("What it unlocks", blocks(
                WikiBlock.text("The Captain role and naval movement for villages on a coast."))))));
        // Siege Weapons entry, with the third string "siegeweapons" and the integer 6. Its one tab
        // has a single text block naming the Siege Engineer role.
        WikiRegistry.put(new WikiEntry("village_recruits:mod_siegeweapons", "mods",
                "Siege Weapons", "siegeweapons",
                "Catapults and rams. Villages gain a SIEGE ENGINEER and can bring engines to a siege"
                        + " instead of walking into walls.", 6, List.of(
            new WikiTab("What it unlocks", blocks(
                WikiBlock.text("The Siege Engineer role and siege engines in an assault."))))));
        // MusketMod entry. The id ends in mod_musket and the third string is "musketmod". It has
        // the highest integer in this method, 7. One text block names two technologies that appear
        // only when the addon can read the mod's internals.
        WikiRegistry.put(new WikiEntry("village_recruits:mod_musket", "mods", "MusketMod", "musketmod",
                "Muskets. The earliest firearm a village can field, and the cheapest route out of bows.",
                7, List.of(
            new WikiTab("What it unlocks", blocks(
                WikiBlock.text("Musket-armed troops, plus the Rifling and Gunsmith Mastery technologies when"
                        + " this addon can read the mod's internals."))))));
    }

    /**
     * Puts the single changes-group entry, with two tabs: "New" and "Changed & fixed". Each change
     * is a heading followed by one or more text blocks, with a spacer before every heading except
     * the first in each tab. A "Service stations" heading appears in both tabs. Many blocks are
     * single long literals rather than + concatenations, which makes no difference to the
     * resulting strings.
     */
    private static void changes() {
        // An empty third and fifth string with the integer 0, the same shape as the basics page.
        // The Changed tab opens with a §7 line saying new features live on the other tab. A later
        // block gives a fee rule as fee x 100 / serviceDetourCostPer100 blocks. For example, a fee
        // of 30 with serviceDetourCostPer100 at 10 means a station must be 300 blocks nearer to a
        // flight than a free rival. The text names config keys and files (politics.toml,
        // military.toml, general.toml) exactly as owners type them.
        WikiRegistry.put(new WikiEntry("village_recruits:changes_current", "changes",
                "Recent Changes", "", "", 0, List.of(
            new WikiTab("New", blocks(
                WikiBlock.heading("Modern uniforms"),
                WikiBlock.text("A faction that researches \u00a7fPrecision Arms\u00a77 re-kits its army in"
                        + " modern military gear, and every soldier in it wears the SAME colour - black,"
                        + " green or tan - head to foot."),
                WikiBlock.text("Officers keep the colour but take a different helmet. See \u00a7fThe"
                        + " Addon > Modern Uniforms\u00a77."),
                WikiBlock.spacer(),
                WikiBlock.heading("Troop accessories"),
                WikiBlock.text("With \u00a7fCurios\u00a77 installed, the Armory's gear screen grows an"
                        + " ACCESSORIES column on the right - one slot for each your recruits have, filled"
                        + " by whatever accessory mods you run."),
                WikiBlock.text("\u00a7eAppearance only:\u00a77 an accessory gives a soldier no stats at"
                        + " all. See \u00a7fMod Integrations > Curios\u00a77."),
                WikiBlock.spacer(),
                WikiBlock.heading("Pick a side in somebody else's war"),
                WikiBlock.text("Hit a soldier during a \u00a7fbattle or a siege\u00a77 and you have joined"
                        + " the other side for that fight: your blows no longer harm them, they no longer"
                        + " harm you, and the men you hit come for you and your recruits."),
                WikiBlock.text("Win it while you are still standing there and that faction \u00a7fremembers"
                        + "\u00a77 - you gain standing with them."),
                WikiBlock.text("Full rules on \u00a7fThe Addon > Picking a Side in a Battle\u00a77."),
                WikiBlock.spacer(),
                WikiBlock.heading("A siege shows both sides too"),
                WikiBlock.text("A \u00a7fbar at the top of the screen\u00a77 during a siege or a defence,"
                        + " with the garrison against whoever is in the field around the village. It fills"
                        + " towards whoever is winning."),
                WikiBlock.text("It appears for the \u00a7fwhole fight\u00a77, not just once the walls are"
                        + " surrounded - so you see the assault coming while you can still do something"
                        + " about it."),
                WikiBlock.text("\u00a78Shown to the two factions, and to anyone who has picked a side in"
                        + " that fight."),
                WikiBlock.spacer(),
                WikiBlock.heading("Telling friend from foe in a fight"),
                WikiBlock.text("In a \u00a7fbattle or a siege\u00a77, the soldiers around you are"
                        + " outlined: \u00a79your side blue\u00a77, \u00a7cthe enemy red\u00a77. Your own"
                        + " troops are outlined too."),
                WikiBlock.text("If your soldiers' own colour is red, the two swap - your side takes the"
                        + " red, so red always means \u00a7fyours\u00a77."),
                WikiBlock.text("\u00a78Villages you are at peace with are not coloured: they are not your"
                        + " quarrel. Villagers are never marked."),
                WikiBlock.spacer(),
                WikiBlock.heading("The leader's panel"),
                WikiBlock.text("Right-click your village leader and you get a \u00a7fwindow\u00a77 instead"
                        + " of a menu in chat. You can also open it from the \u00a7fworld map\u00a77 -"
                        + " right-click one of your own claims and pick \u00a7fVillage leader\u00a77, so you"
                        + " do not have to walk there."),
                WikiBlock.text("Village permissions are a \u00a7flist\u00a77 now: every faction member"
                        + " online, with break and chest rights beside the name, switched on and off in"
                        + " place."),
                WikiBlock.text("Hiring and choosing who to attack are pages of the same window. \u00a78Only"
                        + " a rebellion still answers in chat - that is one question and one answer, not a"
                        + " menu."),
                WikiBlock.spacer(),
                WikiBlock.heading("Hire troops by the dozen"),
                WikiBlock.text("Pick a troop, then a group - each destination has \u00a7f[x5] [x10]"
                        + " [x25]\u00a77 on its row. The name on its own buys one."),
                WikiBlock.text("If you cannot afford the whole order you get as many as you can pay for"
                        + " and are told so - nothing is wasted."),
                WikiBlock.spacer(),
                WikiBlock.heading("Know your neighbours before you march"),
                WikiBlock.text("Ask a leader who to attack and each village shows its \u00a7fbanner"
                        + "\u00a77, whether you are \u00a7aallied\u00a77, \u00a7cat war\u00a77 or neutral,"
                        + " and whether you have \u00a7fscouted\u00a77 it yet."),
                WikiBlock.text("A village you have \u00a7fnot scouted\u00a77 will not tell you who it is at"
                        + " all - find it first. Once found it stays found: if somebody else conquers it"
                        + " later, you see the \u00a7fnew owner\u00a77 without scouting again."),
                WikiBlock.spacer(),
                WikiBlock.heading("Service stations"),
                WikiBlock.text("Civilian air convoys now burn real fuel and land to buy more. Anyone - faction or not - can mark a landing pad as a station, stock it with coal and charge for the service."),
                WikiBlock.text("See \u00a7fThe Addon > Service Stations\u00a77 for how to set one up."),
                WikiBlock.spacer(),
                WikiBlock.heading("This wiki"),
                WikiBlock.text("Opened by your manual, by \u00a7fI\u00a77, or by \u00a7f/vrwiki\u00a77. Pages for every mod this addon works with are here whether or not you have them installed, so you can see what each one would add."),
                WikiBlock.text("A short line on login points new players here. It names \u00a7fyour\u00a77 key, not the default, and it stops for good the first time you open the wiki - so reading this page is what turns it off. It also gives up on its own after three logins."))),
            new WikiTab("Changed & fixed", blocks(
                    WikiBlock.text("\u00a77Behaviour that is different from before. Nothing here is a new"
                            + " feature - those are on the New tab and in their own pages."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("Battles fought near a village end properly"),
                    WikiBlock.text("Soldiers sent to a \u00a7fbattle or a skirmish\u00a77 stay on the field until it is over. When the fight was close to one of the two villages, some of them walked back home in the middle of it - and the battle still counted them, so it could never be won and ran until it timed out."),
                    WikiBlock.text("\u00a78A battle already stuck in your world repairs itself: the men who went home are sent back to the field."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("No villages on top of world spawn"),
                    WikiBlock.text("Villages are no longer founded in the chunks around \u00a7fworld spawn\u00a77, which the game keeps loaded for ever. A village there never sleeps, so it runs its economy, builders and patrols all the time - and it would claim the one place everybody builds on."),
                    WikiBlock.text("This covers every way a village is born: natural towers, sky islands, AI expansion and a recruit table you place yourself (you are told in chat why nothing was founded)."),
                    WikiBlock.text("\u00a78Villages already standing there are left alone. The size of the keep-out - and turning it off - is politics.toml, [expansion]: avoidWorldSpawnChunks, worldSpawnKeepoutChunks."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("You can add your own research"),
                    WikiBlock.text("\u00a7f/vrtech editor\u00a77 builds a technology with buttons and saves it as a shareable datapack. Lock any item - modded included - behind research of your own."),
                    WikiBlock.text("See \u00a7fThe Addon > Making Your Own Research\u00a77."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("The research tree scrolls now"),
                    WikiBlock.text("The tree used to shrink itself to fit whatever was in it. With enough entries that made every node too small to read, so it now stops shrinking and lets you move around instead."),
                    WikiBlock.text("\u00a7fMouse wheel\u00a77 to go down, \u00a7fhold and drag\u00a77 to move in any direction, or drag the \u00a7fbar\u00a77 under the tree to go left and right. Switching branch takes you back to the top."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("The FPS drop when a village's name appeared"),
                    WikiBlock.text("Walking into a village's land dropped the framerate hard for a few seconds - exactly while the \u00a7fpanel at the top of the screen\u00a77 with the village name and its banner was showing."),
                    WikiBlock.text("That panel was being redrawn \u00a7fdozens of times every frame\u00a77 instead of once, each time re-rendering the banner. It now draws once. It looks the same."),
                    WikiBlock.text("\u00a78The coloured line above your hotbar naming the village was never part of this."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("\"They are too far for us to reach\""),
                    WikiBlock.text("Ordering a war from the \u00a7fmap\u00a77 measured the distance from whichever of your villages \u00a7fyou\u00a77 happened to be standing near, so a target close to another of your villages was refused as too far - and the same order worked once you walked over there."),
                    WikiBlock.text("The village that marches is now the one \u00a7fnearest the enemy\u00a77, wherever you give the order from."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("Roads that ran into the side of other roads"),
                    WikiBlock.text("A road meeting another one built high on an embankment could not see it, and stopped dead against its wall. It now climbs to meet it and the two cross \u00a7fat the same level\u00a77."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("Villages mining ores that only exist in the Nether"),
                    WikiBlock.text("Mines worked out how common an ore is by reading the world's generation - but it was reading \u00a7fevery dimension at once\u00a77, so quartz and netherite could turn up in an ordinary mine. A mine now only produces what its own world can grow."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("Houses that ignored their road"),
                    WikiBlock.text("Buildings could stand at the \u00a7fwrong height\u00a77 for the road beside them, sit \u00a7fon\u00a77 the road, or go up inside another building facing nothing at all. A village had written down the wrong height for roads it had built before the update, and then trusted it."),
                    WikiBlock.text("It measures those roads now, refuses to build on a carriageway, and checks the ground again before a building that was planned while you were away is finally placed."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("Houses built on top of other houses"),
                    WikiBlock.text("A village could rebuild a house it had \u00a7falready built\u00a77, putting the copy on top of the original. It forgot which plots were finished whenever its town plan was redrawn."),
                    WikiBlock.text("It remembers now - and before building it also looks under the ground it is about to use, and asks \u00a7fevery\u00a77 village nearby, not only its own, whether something is already there."),
                    WikiBlock.text("The repair that finishes half-built houses did it too: it worked out the height from the ground it could see, and above a house that is its \u00a7froof\u00a77. It now remembers the height each building stands at."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("Stairs piling up along the roads"),
                    WikiBlock.text("Every time a road was repaired it worked out its heights again from the ground - which by then was the road itself - so its steps landed on \u00a7fdifferent blocks\u00a77 each time and the old stairs were left behind. A road now remembers the height it was built at and is repaired exactly there."),
                    WikiBlock.text("\u00a78Stairs already piled up stay where they are: a road is never allowed to break something that was built."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("Half-built houses after leaving and rejoining"),
                    WikiBlock.text("Leaving the world while a village was building left the site \u00a7ffrozen\u00a77: the builder's marker was still standing there but nothing was ever placed again, and the village went on to the next plot. Several rejoins left several half-built houses."),
                    WikiBlock.text("A site now \u00a7fpicks up where it left off\u00a77 when you come back, laying only the blocks that are still missing."),
                    WikiBlock.text("The half-built ones you already have are \u00a7ffinished too\u00a77, one at a time while you are near the village - and at no cost, since a village pays for a building when it starts it."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("Villages no longer build one house inside another"),
                    WikiBlock.text("A village could raise a building \u00a7fthrough\u00a77 one it had already built. Before starting, it now checks the ground it is about to build on and takes a different plot if something is already standing there."),
                    WikiBlock.text("\u00a78Trees do not count as occupied - the builder fells those itself."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("Buildings that had no path to the road"),
                    WikiBlock.text("Some village buildings ended up with \u00a7fno path\u00a77 joining them to the street, or one that stopped a block or two short. The path was being laid when the building site OPENED - so the builder then levelled the ground it was on, and it went with it."),
                    WikiBlock.text("It is laid when the site \u00a7fcloses\u00a77 now. Villages you already have repair themselves: stand near one and the missing paths are laid again, a couple at a time."),
                    WikiBlock.text("Paths that stopped \u00a7fone block short\u00a77 of the wall are fixed too - buildings of an even width were measured from the wrong side, so some got a block of grass or water left between the path and the door and others did not."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("The merchant screen updates as you use it"),
                    WikiBlock.text("Adding a material on \u00a7fOffers\u00a77 or an item on \u00a7fGoods\u00a77 only took effect once you closed the merchant and opened him again. The new row appears with its buttons straight away now, and the Buy/Sell switches show what they are actually set to."),
                    WikiBlock.text("\u00a78On Goods the \u00a7f-\u00a78 button was also printed over the \u00a7fready/wanted\u00a78 numbers; the columns have room now."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("The Armory's weapon slots are reachable"),
                    WikiBlock.text("The \u00a7fweapon slots\u00a77 were drawn on top of the armour ones, so the sword sat inside the chestplate cell and clicking it opened the armour instead. They now stand clear - beside the armour column when the window is short, under it otherwise."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("JEI works on the Armory screen"),
                    WikiBlock.text("If you have \u00a7fJEI\u00a77 installed, its item list now shows beside the Armory. Drag anything out of it straight onto a slot to pin it - you no longer have to be carrying the item."),
                    WikiBlock.text("\u00a78It was meant to work before and could not: JEI was not drawing its list on that screen at all."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("The Armory preview stands still"),
                    WikiBlock.text("The soldier in the \u00a7fArmory\u00a77 shook violently once you gave him a gun, and could crash the game if you left the screen open. He now stands and animates properly."),
                    WikiBlock.text("\u00a78Two separate faults with the same symptom - the first fix stopped the crash, this one stops the shaking."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("Your soldiers were not getting armour"),
                    WikiBlock.text("Line soldiers in a young village wore \u00a7fno armour at all\u00a77, however much iron the village had, while their weapons kept improving. Officers were fine, which is what made it look like a quirk rather than a fault."),
                    WikiBlock.text("They were being issued one equipment tier \u00a7fbelow\u00a77 their village, and one below the lowest tier is nothing at all. Ranks still differ wherever there is room for them to differ."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("A mine that runs dry keeps paying"),
                    WikiBlock.text("A miner digs his shaft deeper level by level until there is nothing left above bedrock. That mine used to simply stop earning - quietly, with the miner still walking around it."),
                    WikiBlock.text("A dug-out mine now earns its deposit in the abstract instead, so a village never silently loses its stone. See \u00a7fThe Addon > Mines & Seams\u00a77."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("A village you take stops supplying its old owner"),
                    WikiBlock.text("Conquer a village and it is \u00a7fyours\u00a77 from that moment - including its warehouse. It no longer loads up supply convoys for the faction that lost it, and one already on the road when you took the place turns back instead of completing the delivery."),
                    WikiBlock.text("\u00a78The same goes the other way: nobody ships to a village they no longer own."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("Villages grow again without a farmer"),
                    WikiBlock.text("Villagers are fed \u00a7fwherever they live\u00a77, not only in villages with a working wheat farm. Population was crawling in villages that had no farmer, or whose farmer was dead, penned in or too far away."),
                    WikiBlock.text("A \u00a7ffarmer is still worth building\u00a77: he brings more bread, more often, and hands over the willingness to breed with it. He is now a boost rather than the only source."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("Disbanded recruits join the village they are in"),
                    WikiBlock.text("Disband recruits inside a village and they \u00a7fenlist in it\u00a77: they take its colours, follow its commanders and defend it, instead of standing where you left them for ever."),
                    WikiBlock.text("They also \u00a7fcount\u00a77 from then on. A village with no room for them - no houses, no beds - will sell the surplus off like any over-strength garrison, so a hundred men dropped on a hamlet no longer sit there doing nothing."),
                    WikiBlock.text("\u00a78Only recruits that belong to nobody: your own escort is never touched, and one disbanded out in the wild stays free."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("Soldiers no longer kill villagers"),
                    WikiBlock.text("An assault used to cut down a village's \u00a7fvillagers\u00a77 before it was through the garrison. They are now never a target, on either side, in any fight."),
                    WikiBlock.text("\u00a7fWorkers are not covered\u00a77 and can still be killed - a lumberjack or a miner is a legitimate loss when his village is attacked, a shopkeeper is not."),
                    WikiBlock.text("\u00a78Nothing about taking a village changes: it falls when its SOLDIERS are beaten, which was always the rule - the civilians were simply dying first."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("A field battle now shows both armies"),
                    WikiBlock.text("A battle outside the walls carries a \u00a7fbar at the top of the screen\u00a77 with how many men each side has left. It fills towards whoever is winning."),
                    WikiBlock.text("Only the \u00a7ftwo factions fighting\u00a77 can see it. Watching two neighbours maul each other does not tell you the size of their armies - that is what scouts are for."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("Killing a leader is worth doing now"),
                    WikiBlock.text("A village whose leader falls elects a new one at once - but he is an \u00a7fordinary soldier for about a minute\u00a77. No diamond gear, no aura on the men around him, none of his abilities."),
                    WikiBlock.text("Before, the replacement stood up fully armoured on the same tick, so cutting the head off a village achieved nothing at all. There is now a \u00a7fwindow\u00a77 - and it does not reset if the village unloads or the server restarts, so you cannot be cheated out of it and cannot stretch it either."),
                    WikiBlock.text("\u00a78Leaders already standing in your world are not affected: they keep what they have."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("Better ground for battles and buildings"),
                    WikiBlock.text("A battle now picks the \u00a7fflattest\u00a77 of the sites it was considering, so armies meet instead of losing each other in broken country. It will still fight on bad ground if that is all there is - a war is never called off for terrain."),
                    WikiBlock.text("A village will no longer place a building across a \u00a7fcliff\u00a77 or on \u00a7flava, fire, cactus or berry bushes\u00a77 - it picks a different plot. Ordinary slopes are unchanged: those are levelled and built into, the way they always were."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("Why a rival's station beats yours on price"),
                    WikiBlock.text("A service station owned by a \u00a7fmember of a faction\u00a77 refuels that faction's flights for \u00a7fnothing\u00a77. So if you build near somebody who belongs to the faction whose convoys pass, no price you set will win their traffic - free beats any number. Their flights will fly \u00a7fpast\u00a77 a closer, cheaper deck to reach it."),
                    WikiBlock.text("This is intended: a faction that had to pay its own members for fuel could be refused by its own pump when its treasury ran short, and be stranded. What has changed is that you are now \u00a7ftold\u00a77."),
                    WikiBlock.text("Opening a station names the nearest free rival and which faction it is free to, while you can still choose another spot. The station list marks it too: \u00a7f30 emeralds (free to New_Antioch)\u00a77."),
                    WikiBlock.text("\u00a78Such a station is not worthless: every OTHER faction still pays you, and that one starts paying if its member ever leaves it."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("Raising a price turns flights away"),
                    WikiBlock.text("A flight that has already turned towards your deck chose it at the price you were asking \u00a7fthen\u00a77. If you raise it - or stop serving your own faction free - any flight on its way to you \u00a7flooks again\u00a77, and goes to whichever station is now cheapest from where it is."),
                    WikiBlock.text("\u00a78It may still be yours: a small rise can be worth less than the detour to anywhere else. Lowering a price never turns a flight away."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("Charging your own faction"),
                    WikiBlock.text("Your station serves \u00a7fyour own faction free\u00a77 by default - right if you built it to supply your own convoys, wrong if you built it as a business. You can now choose:"),
                    WikiBlock.text("\u00a7f/vrsky station ownfaction charge\u00a77 - they pay like anyone else. \u00a7f/vrsky station ownfaction free\u00a77 - back to the default. It works whether or not you are in a faction, so joining one later cannot silently change what your station does."),
                    WikiBlock.text("\u00a76Before you switch it on:\u00a77 your faction's flights must then be able to \u00a7fpay\u00a77. One that is short of emeralds is turned away - from your own coal - and remembers the refusal for the rest of that journey. That is exactly what serving them free avoids."),
                    WikiBlock.text("The station list marks it: \u00a7f(charges own faction too)\u00a77."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("You are told when a pitch cannot work"),
                    WikiBlock.text("Opening a station, or setting its fee, now says whether a free rival makes it \u00a7funwinnable\u00a77 - and it is arithmetic, not a guess. To beat a free station you must be closer to a flight than it is by \u00a7ffee x 100 / serviceDetourCostPer100\u00a77 blocks. If that is further than the two stations are apart, no flight of that faction can ever choose you, from anywhere."),
                    WikiBlock.text("\u00a7cRed\u00a77 means it can never win; \u00a7eyellow\u00a77 means it can, and names how much nearer a flight has to pass. A lower fee narrows the gap - and at \u00a7f0\u00a77 you compete on position alone."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("Your service station works while you are away"),
                    WikiBlock.text("A station used to be offered to passing flights \u00a7fonly while somebody was standing near it\u00a77. Its stock is in chests, and chests can only be read while their chunk is loaded - but convoys fly over land nobody is near. So a station whose owner had walked off was quietly treated as shut, and flights passed it for a dearer one."),
                    WikiBlock.text("A station now trades on the stock \u00a7flast counted\u00a77 in its chests, so it keeps earning while you are elsewhere. If it has been emptied since, the flight is turned away when it lands and goes on to the next station - and the count is corrected, so it stops attracting flights it cannot serve."),
                    WikiBlock.text("\u00a78You will barely have noticed this alone: you are always near your own station. It mattered most for \u00a77other players'\u00a78 stations, which were invisible nearly all the time."),
                    WikiBlock.text("The station report now says so instead of \u00a7f(chunk not loaded - cannot say)\u00a77: it names the last count and how long ago it was taken."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("The manual"),
                    WikiBlock.text("\u00a7fRight-clicking the Village Recruits Manual now opens this wiki\u00a77 instead of opening the book and making you click the link on its first page."),
                    WikiBlock.text("\u00a7fSneak + right-click\u00a77 still opens the book itself, so its four pages of introduction are not lost. Server owners who want the old behaviour can set \u00a7fwikiBookOpensWiki\u00a77 to false in general.toml."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("Landing pads say what size they are"),
                    WikiBlock.text("A pad is an invisible property of a position, so once one is laid there was nothing to look at that said whether it was a \u00a7f3x3 small\u00a77 deck or a \u00a7f5x5 large\u00a77 one - and only a large deck takes the big airframes. The size is now named everywhere it is decided or reported."),
                    WikiBlock.text("\u00a7f/vrsky marker small_pads\u00a77 and \u00a7f/vrsky marker large_pads\u00a77 spell out which marker you are being lent. \u00a7f/vrsky marker\u00a77 and \u00a7f/vrsky marker large\u00a77 still work."),
                    WikiBlock.text("The marker's tooltip now says which size it lays, and both \u00a7f/vrsky pads\u00a77 and the station report label every deck \u00a7fSMALL 3x3\u00a77 or \u00a7fLARGE 5x5\u00a77 - including plain small pads, which used to be the row with no label at all."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("Convoys"),
                    WikiBlock.text("Raiders and bandits ambushing a convoy now actually engage. They previously had no target and stood beside the caravan, and they now walk to the convoy instead of waiting at the edge of the ring they landed on."),
                    WikiBlock.text("A raid on a freighter parked at a service station now happens AT the station. It was being staged on the flight's original course, which for a diverted aircraft can be hundreds of blocks away - the warning appeared and no bandit ever did. Station raiding parties are mostly archers, since the crew sits in an airframe above the deck."),
                    WikiBlock.text("Convoy pilots keep their earnings between deliveries. They were being lost whenever the convoy travelled unwatched."),
                    WikiBlock.text("Time spent flying to a station, fuelling there, and being held up by raiders no longer counts against a convoy's delivery deadline. A flight that stopped for fuel could previously be written off as lost - and holding a crew under fire at a station was a guaranteed kill rather than a fight."),
                    WikiBlock.text("The starter manual is handed out once, not once per death. The flag that recorded it was being wiped every time you respawned."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("War"),
                    WikiBlock.text("A tank that has fired its last shell now drives home instead of sitting in the battle. Its shells came out of a real crate, and withdrawing puts the vehicle back in the shed for the next deployment."),
                    WikiBlock.text("An attack order refused because you attacked too recently now tells you HOW LONG until you can march again, instead of reading the same as a broken order."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("Who a village will not send away"),
                    WikiBlock.text("A village's \u00a7fcommanders, nomads and horsemen\u00a77 now stay home. They are never teleported to a siege, a field battle or a skirmish, an expansion party, or a rebellion - they hold their posts, command their squads, and fight when the village itself is attacked."),
                    WikiBlock.text("\u00a76This changes what an attack order can raise.\u00a77 They are no longer counted among the soldiers a village can send, so the number you are quoted is the number that actually marches. Before, a village of twenty could report twenty and send seven, with nothing saying why."),
                    WikiBlock.text("A refusal now names them: \u00a7fNobody there may march: 14 of them hold their posts (commanders, nomads, horsemen, factory guards) and the leader stays.\u00a77"),
                    WikiBlock.text("\u00a78Server owners can put any of the three back in the ranks with \u00a77deployExcludeCommanders\u00a78, \u00a77deployExcludeNomads\u00a78 or \u00a77deployExcludeHorsemen\u00a78 in military.toml. Existing worlds keep their current file - use /vrconfig reset military confirm to take the new defaults."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("Joining a battle takes your men with you"),
                    WikiBlock.text("\u00a7f/vrbattles join\u00a77 teleported you to a skirmish or field battle \u00a7falone\u00a77, leaving your recruits standing wherever you had left them. Your nearby troops now come with you and arrive following you, the same as joining an assault or a defence always did."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("Losing your last village"),
                    WikiBlock.text("Your faction is no longer disbanded when its last village is taken. It goes into \u00a7fexile\u00a77: you keep your name, banner, leader, every member, your surviving soldiers and your treasury - you simply hold no land until you take a village back or found a new one."),
                    WikiBlock.text("A faction with nobody left in it is still dissolved, and its members are freed rather than left on a team that no longer exists."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("Service stations"),
                    WikiBlock.text("A station never charges the faction its OWNER belongs to. Leave that faction and it starts charging them like anyone else. Allies always pay - an ally is a different treasury."),
                    WikiBlock.text("Flights now compare PRICE as well as distance when picking a station. A cheaper pad wins unless the detour to reach it costs more than it saves - so undercutting your neighbour actually wins you custom."),
                    WikiBlock.text("Sneak + right-click with the Service Marker now CLEARS a pad as well as closing a station - the bare pad under your cursor, or the nearest one if you are not on a deck. A misplaced pad is invisible and cannot be mined, so it used to need an operator to remove."),
                    WikiBlock.text("Station messages read like a filling station rather than a war report: who pulled in, how long they are on the pump, what was sold and what the business has taken. A customer who cannot pay is reported to the owner too, so a refused sale no longer looks like a broken station."),
                    WikiBlock.text("Previously a faction could be refused fuel by its own station for being short of emeralds, and turned away from a chest full of its own coal."),
                    WikiBlock.text("A deck serves ONE aircraft at a time. While a flight has it - or is on its way to it - other flights pick a different station or press on. \u00a7f/vrsky stations\u00a77 shows it as BUSY."),
                    WikiBlock.text("A village fuels its aircraft straight out of its own coal BEFORE take-off, instead of waiting for its aviation reserve to refill a few blocks at a time. Once airborne a flight burns what it carries - so it still runs low on a long haul and still has to buy."),
                    WikiBlock.text("A freighter that has settled over a station is served at once instead of waiting ten seconds to be declared stuck."),
                    WikiBlock.text("Air freight now BURNS fuel over a journey. It used to cost about a third of one coal block to fly 1800 blocks, so no flight ever ran low and no station ever got a customer. See \u00a7fThe Addon > Fuel, Upgrades & Urgency\u00a77."),
                    WikiBlock.text("Airframe upgrades now change how a village flies. A Nether Engine really is faster and really does drink more."),
                    WikiBlock.text("Convoys fly hard in wartime and easy in peacetime, and short hops are flown normally either way."),
                    WikiBlock.text("Flights now DEPART on time from a free pad even when nobody is near the village - and burn fuel for the whole journey, not only the part somebody watched."),
                    WikiBlock.text("An incoming flight nobody can see now arrives at the VILLAGE rather than having to reach a particular deck. Pads sit wherever a builder put them, and one over a hundred blocks from the centre meant an unwatched flight could never arrive at all."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("Aircraft"),
                    WikiBlock.text("A freighter now comes right down onto a landing pad and holds two blocks over it, instead of unloading from six blocks up."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("Villages"),
                    WikiBlock.text("Roads follow the ground and turn each one-block rise into stairs. On an existing world run \u00a7f/vrfixroadlevel\u00a77 - a config file that already exists is never rewritten by an update."),
                    WikiBlock.text("A sky hangar no longer stores tank shells."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("Contracts"),
                    WikiBlock.text("\u00a7f/vrcontracts pardon\u00a77 now withdraws the bounty as well as clearing your standing. So does earning your way back up."),
                    WikiBlock.spacer(),
                    WikiBlock.heading("For server owners"),
                    WikiBlock.text("\u00a7f/vroffline status\u00a77 now says \u00a7fwhy\u00a77 a village counts as online or offline instead of listing what it might be: the nearest player by name and his distance against the server's simulation distance, and every chunk hold on the village with the system that took it."),
                    WikiBlock.text("It also counts what each state COSTS. \u00a76OFFLINE does not mean asleep\u00a77 - a village nobody is near is free only while nothing holds its chunks. One held by a battle, a build or a convoy runs every entity around it at full AI while still reading as offline, and that is the state that makes the tick heavier as villages go quiet. The new \u00a7fworld\u00a77 line counts them separately."))))));
    }

    /**
     * Turns the blocks of one tab into a list in argument order. For example, blocks(text, spacer,
     * heading) yields [text, spacer, heading]. A call with no arguments returns an empty list, and
     * every call returns a new list.
     */
    private static List<WikiBlock> blocks(WikiBlock... b) {
        // A new ArrayList per call, so no two tabs share a list object, and a later add or remove
        // on one tab's list cannot affect another.
        List<WikiBlock> out = new ArrayList<>();
        // Collections.addAll appends the varargs array element by element, in index order, so the
        // array itself is not kept.
        Collections.addAll(out, b);
        // The result is a growable ArrayList exposed as List. Unlike the List.of lists that hold
        // each entry's tabs, it accepts later changes and null elements.
        return out;
    }
}
