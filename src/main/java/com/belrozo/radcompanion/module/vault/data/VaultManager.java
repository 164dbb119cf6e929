/*
 * Implements the server-side vault actions: moving coin items between a player's inventory and
 * per-coin balances kept by VaultApi, reporting the outcome, and migrating older stored balances.
 * Each deposit and withdrawal has a GUI form that returns an ActionResult and a chat form that
 * wraps it. Every path that changes the inventory then plays a sound and calls
 * player.f_36095_.m_38946_. Coin definitions come from VaultConfig, keyed by item registry id, and
 * withdrawals are capped by VaultConfig.MAX_WITHDRAW.
 */
package com.belrozo.radcompanion.module.vault.data;

import com.belrozo.radcompanion.RadCompanion;
import com.belrozo.radcompanion.core.compat.KubeJsCompat;
import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.module.vault.VaultApi;
import com.belrozo.radcompanion.module.vault.config.VaultConfig;
import com.belrozo.radcompanion.module.vault.network.VaultSyncS2CPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** Server-side vault logic over the shared persistent store. */
public final class VaultManager {

    /**
     * Key of the compound of coin id to amount that migration reads from KubeJS persistent data;
     * its entries are removed or rewritten as they are absorbed.
     */
    public static final String TAG_CLOUD_VAULT = "cloudVault";

    // legacy raid token store
    private static final String TAG_OLD_RAID_VAULT = "raidVault";

    /**
     * Status colours used as the colorRgb of an ActionResult and as the sync packet's statusColor;
     * COLOR_INFO is also the default when no status is given.
     */
    public static final int COLOR_SUCCESS = 0x55FF55;
    public static final int COLOR_INFO = 0xD3AF37;
    public static final int COLOR_ERROR = 0xFF5555;

    /**
     * Outcome of a vault action: count is the number of coins moved, which is 0 on every failure
     * path, and message and colorRgb are what the caller shows.
     */
    public record ActionResult(int count, String message, int colorRgb) {}

    /**
     * One coin's full balance, queued by withdrawAllForGui before any balance is changed.
     */
    private record PendingCoin(VaultConfig.CoinDef def, long qty) {}

    private VaultManager() {}

    // balances

    public static CompoundTag getVaultTag(ServerPlayer player) {
        return VaultApi.tag(player);
    }

    public static Map<String, Long> readBalances(ServerPlayer player) {
        return VaultApi.balances(player);
    }

    /** Push current balances to the client. {@code openScreen} forces an open. */
    public static void syncToPlayer(ServerPlayer player, boolean openScreen) {
        // Sends an empty status message, so the client gets only the balances and the open flag.
        syncToPlayer(player, openScreen, "", COLOR_INFO);
    }

    public static void syncToPlayer(ServerPlayer player, boolean openScreen,
                                    String statusMessage, int statusColor) {
        // Balances are read fresh on each call, so the packet reflects every change made before
        // it.
        RadNetwork.sendTo(player, new VaultSyncS2CPacket(
                readBalances(player), openScreen, statusMessage, statusColor));
    }

    // inventory helpers

    public static int getFreeSlots(ServerPlayer player) {
        // Only slots 0 to 35 are counted, and both withdraw paths rely on this count to decide
        // whether their new stacks fit.
        int free = 0;
        Inventory inv = player.m_150109_();
        for (int i = 0; i < 36; i++)
            if (inv.m_8020_(i).m_41619_()) free++;
        return free;
    }

    // deposit

    public static int depositHeld(ServerPlayer player) {
        ItemStack held = player.m_21205_();
        if (held.m_41619_()) {
            player.m_213846_(Component.m_237113_("§cYou are not holding a valid coin!"));
            return 0;
        }
        // An item with no registry key is rejected without the chat message the other failures
        // send.
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(held.m_41720_());
        if (key == null) return 0;

        VaultConfig.CoinDef def = VaultConfig.byId().get(key.toString());
        if (def == null) {
            player.m_213846_(Component.m_237113_("§cYou are not holding a valid coin!"));
            return 0;
        }
        // VaultApi.deposit may accept fewer coins than offered, and only the accepted amount
        // leaves the hand: holding 40 with 25 accepted leaves 15 held.
        long accepted = VaultApi.deposit(player, def.id(), held.m_41613_());
        if (accepted <= 0) {
            player.m_213846_(Component.m_237113_("§cThat vault slot is full."));
            return 0;
        }
        int count = (int) accepted;
        held.m_41774_(count);
        // As on every path here that edits stacks, this is called after the inventory change and
        // before returning.
        player.f_36095_.m_38946_();
        player.m_6330_(SoundEvents.f_144243_, SoundSource.PLAYERS, 1f, 1.5f);
        player.m_213846_(Component.m_237113_(
                        "§7Deposited §f" + count + "x ")
                .m_7220_(Component.m_237113_(def.displayName() + " COIN")
                        .m_130938_(s -> s.m_178520_(def.colorRgb()))));
        return count;
    }

    /** @param onlyCoinId null = all valid coins, or a single coin id. */
    public static int depositAll(ServerPlayer player, @Nullable String onlyCoinId) {
        // Keeps only the count, so this wrapper sends no chat feedback of its own.
        return depositAllForGui(player, onlyCoinId).count();
    }

    public static ActionResult depositAllForGui(ServerPlayer player, @Nullable String onlyCoinId) {
        Map<String, VaultConfig.CoinDef> validCoins = VaultConfig.byId();
        Inventory inv = player.m_150109_();
        long deposited = 0;

        // Unlike getFreeSlots, this walks every slot the inventory reports, not just the first 36.
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_41619_()) continue;
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (key == null) continue;
            String id = key.toString();

            // With a specific id, the match is by id alone and validCoins is not consulted; with
            // null, any configured coin matches.
            boolean matches = onlyCoinId != null ? id.equals(onlyCoinId)
                    : validCoins.containsKey(id);
            if (!matches) continue;

            long accepted = VaultApi.deposit(player, id, stack.m_41613_());
            if (accepted <= 0) continue;
            deposited += accepted;
            // A fully absorbed stack is replaced with f_41583_, and a partial one shrinks by the
            // accepted amount: 64 held with 50 accepted keeps 14.
            if (accepted >= stack.m_41613_()) inv.m_6836_(i, ItemStack.f_41583_);
            else stack.m_41774_((int) accepted);
        }

        if (deposited > 0) {
            player.f_36095_.m_38946_();
            player.m_6330_(SoundEvents.f_144243_, SoundSource.PLAYERS, 1f, 1.8f);
            if (onlyCoinId != null) {
                VaultConfig.CoinDef def = validCoins.get(onlyCoinId);
                String name = def != null ? def.displayName() + " COIN" : "coins";
                // clampInt fits the long total into ActionResult's int, while the message shows
                // the exact long value.
                return new ActionResult(clampInt(deposited), "Deposited " + deposited + "x " + name, COLOR_SUCCESS);
            }
            return new ActionResult(clampInt(deposited),
                    "Deposited " + deposited + " coin" + (deposited == 1 ? "" : "s"), COLOR_SUCCESS);
        }

        // Reached only when nothing was deposited, including when every matching stack was
        // refused.
        player.m_6330_(SoundEvents.f_12507_, SoundSource.PLAYERS, 1f, 1.2f);
        if (onlyCoinId != null) {
            VaultConfig.CoinDef def = validCoins.get(onlyCoinId);
            String name = def != null ? def.displayName() : "matching";
            return new ActionResult(0, "No " + name + " coins in inventory", COLOR_ERROR);
        }
        return new ActionResult(0, "No valid coins found in inventory", COLOR_ERROR);
    }

    // withdraw

    public static int withdrawCoin(ServerPlayer player, String coinId, int requested) {
        ActionResult res = withdrawCoinForGui(player, coinId, requested);
        // A message is printed only when nothing was withdrawn; a successful withdrawal sends no
        // chat line from here.
        if (res.count() == 0 && !res.message().isEmpty())
            player.m_213846_(Component.m_237113_("§c§lERROR: §7" + res.message()));
        return res.count();
    }

    public static ActionResult withdrawCoinForGui(ServerPlayer player, String coinId, int requested) {
        VaultConfig.CoinDef def = VaultConfig.byId().get(coinId);
        // Unknown ids and non-positive requests are rejected before the balance is read.
        if (def == null || requested <= 0) {
            return new ActionResult(0, "Invalid coin request", COLOR_ERROR);
        }

        long current = VaultApi.balance(player, coinId);
        if (current <= 0) {
            player.m_6330_(SoundEvents.f_12507_, SoundSource.PLAYERS, 1f, 1.2f);
            return new ActionResult(0, "No " + def.displayName() + " coins stored", COLOR_ERROR);
        }

        // Takes the smallest of balance, request and cap: balance 500, request 200 and cap 128
        // give 128.
        int amount = (int) Math.min(current, Math.min(requested, VaultConfig.MAX_WITHDRAW.get()));
        // One slot per 64 coins, rounded up: 128 needs 2 slots and 129 needs 3.
        int slotsNeeded = (int) Math.ceil(amount / 64.0);
        if (getFreeSlots(player) < slotsNeeded) {
            player.m_6330_(SoundEvents.f_12507_, SoundSource.PLAYERS, 1f, 1.2f);
            return new ActionResult(0, "Not enough space! Need " + slotsNeeded + " empty slot(s)", COLOR_ERROR);
        }

        // The item is resolved before the debit, so an unregistered item leaves the balance
        // untouched.
        Item item = ForgeRegistries.ITEMS.getValue(def.itemId());
        if (item == null) {
            return new ActionResult(0, "Item not registered: " + def.id(), COLOR_ERROR);
        }

        // A false result means no debit happened, so no items are given.
        if (!VaultApi.withdraw(player, coinId, amount)) {
            return new ActionResult(0, "Balance changed, try again", COLOR_ERROR);
        }

        giveStacked(player, item, amount);
        player.f_36095_.m_38946_();
        player.m_6330_(SoundEvents.f_144049_, SoundSource.PLAYERS, 1f, 1.4f);
        return new ActionResult(amount, "Withdrew " + amount + "x " + def.displayName() + " COIN",
                COLOR_INFO);
    }

    public static int withdrawAll(ServerPlayer player) {
        ActionResult res = withdrawAllForGui(player);
        // A success gets the VAULT prefix, a failure the ERROR prefix, and an empty message prints
        // nothing.
        if (res.count() > 0)
            player.m_213846_(Component.m_237113_("§b§lVAULT: §7" + res.message()));
        else if (!res.message().isEmpty())
            player.m_213846_(Component.m_237113_("§c§lERROR: §7" + res.message()));
        return res.count();
    }

    public static ActionResult withdrawAllForGui(ServerPlayer player) {
        List<PendingCoin> toWithdraw = new ArrayList<>();
        long total = 0;
        // This first pass only reads balances; nothing is withdrawn until the cap and space checks
        // pass, so a refused request leaves the vault unchanged.
        for (VaultConfig.CoinDef def : VaultConfig.getCoins()) {
            long amt = VaultApi.balance(player, def.id());
            if (amt > 0) {
                total += amt;
                toWithdraw.add(new PendingCoin(def, amt));
            }
        }

        if (total == 0) {
            player.m_6330_(SoundEvents.f_12507_, SoundSource.PLAYERS, 1f, 1.2f);
            return new ActionResult(0, "Your vault is already empty", COLOR_ERROR);
        }
        long max = VaultConfig.MAX_WITHDRAW.get();
        // The cap applies to the sum over all coins, not to each coin: 100 of one and 60 of
        // another under a cap of 128 are refused as 160/128.
        if (total > max) {
            player.m_6330_(SoundEvents.f_12507_, SoundSource.PLAYERS, 1f, 1.2f);
            return new ActionResult(0,
                    "Exceeds cap (" + total + "/" + max + ") — withdraw individually", COLOR_ERROR);
        }

        int slotsNeeded = 0;
        for (PendingCoin entry : toWithdraw) {
            // Each coin is rounded up on its own: 70 of one and 10 of another need 2 + 1 = 3
            // slots.
            slotsNeeded += (int) ((entry.qty() + 63) / 64);
        }
        if (getFreeSlots(player) < slotsNeeded) {
            player.m_6330_(SoundEvents.f_12507_, SoundSource.PLAYERS, 1f, 1.2f);
            return new ActionResult(0, "Not enough space! Need " + slotsNeeded + " empty slot(s)", COLOR_ERROR);
        }

        long moved = 0;
        for (PendingCoin entry : toWithdraw) {
            Item item = ForgeRegistries.ITEMS.getValue(entry.def().itemId());
            // A coin whose item is unregistered, or whose debit fails, is skipped and keeps its
            // balance, while the other coins still go through.
            if (item == null) continue;
            if (!VaultApi.withdraw(player, entry.def().id(), entry.qty())) continue;
            giveStacked(player, item, (int) entry.qty());
            moved += entry.qty();
        }
        player.f_36095_.m_38946_();
        player.m_6330_(SoundEvents.f_144242_, SoundSource.PLAYERS, 1f, 1.2f);
        // The reported count and message use the coins actually withdrawn.
        return new ActionResult(clampInt(moved), "Withdrew all " + moved + " coins", COLOR_SUCCESS);
    }

    // chat view

    public static void sendChatBalance(ServerPlayer player) {
        boolean hasBalance = false;
        Map<String, Long> balances = VaultApi.balances(player);
        // Net worth comes from VaultApi, applied to the same balance map that the lines below
        // list.
        long totalNetWorth = VaultApi.netWorth(balances);
        player.m_213846_(Component.m_237113_("§b§l╔════════════╗"));
        player.m_213846_(Component.m_237113_("      §6§lVAULT ACCOUNT"));
        player.m_213846_(Component.m_237113_("§b§l╠════════════╣"));
        player.m_213846_(Component.m_237113_("  §6Status: §2Active"));
        player.m_213846_(Component.m_237113_("  §7Type: §fStandard Vault"));
        player.m_213846_(Component.m_237113_(" "));
        // Lines follow VaultConfig.getCoins order and show only positive balances, so ids missing
        // from the config are not listed.
        for (VaultConfig.CoinDef def : VaultConfig.getCoins()) {
            long amount = balances.getOrDefault(def.id(), 0L);
            if (amount > 0) {
                hasBalance = true;
                player.m_213846_(Component.m_237113_(" §b• ")
                        .m_7220_(Component.m_237113_(def.displayName() + " COIN")
                                .m_130938_(s -> s.m_178520_(def.colorRgb())))
                        .m_7220_(Component.m_237113_("§7: §2" + amount)));
            }
        }
        // The net worth line appears only when at least one configured coin was listed.
        if (!hasBalance) {
            player.m_213846_(Component.m_237113_("  §8§oYour vault is currently empty...§r"));
        } else {
            player.m_213846_(Component.m_237113_(" "));
            player.m_213846_(Component.m_237113_("  §6Total Net Worth: §f" + totalNetWorth + " §7(Coin Value)"));
        }
        player.m_213846_(Component.m_237113_("§b§l╚════════════╝§r"));
        player.m_213846_(Component.m_237113_("§8» Use §b/vault §8to open the Vault GUI."));
    }

    // legacy KubeJS auto-redeem

    /**
     * Moves this player's old KubeJS stores (cloudVault, raidVault) from KubeJS persistent data
     * into the vault. Raid tokens are deposited as kubejs:coin_raid. Whatever the vault does not
     * accept stays in the old store.
     *
     * @return coins moved (0 if there was nothing to migrate)
     */
    public static long migrateKubeJsVault(ServerPlayer player, boolean login) {
        // A null tag means there is no KubeJS data, and nothing is migrated.
        CompoundTag kjs = KubeJsCompat.persistentData(player);
        if (kjs == null) return 0L;

        long moved = 0L;

        if (kjs.m_128425_(TAG_CLOUD_VAULT, Tag.TAG_COMPOUND)) {
            CompoundTag old = kjs.m_128469_(TAG_CLOUD_VAULT);
            // The keys are copied into a new list first, because the loop removes and rewrites
            // entries of the same compound.
            for (String coinId : new ArrayList<>(old.m_128431_())) {
                // Entries that are not numeric are skipped and stay in the old store.
                if (!old.m_128425_(coinId, Tag.TAG_ANY_NUMERIC)) continue;
                long amount = old.m_128454_(coinId);
                // Zero or negative amounts are dropped from the old store without a deposit.
                if (amount <= 0) { old.m_128473_(coinId); continue; }
                long accepted = VaultApi.deposit(player, coinId, amount);
                moved += accepted;
                // For example, 300 stored with 250 accepted leaves 50 under the same key for a
                // later run.
                if (accepted >= amount) old.m_128473_(coinId);
                else old.m_128356_(coinId, amount - accepted); // leave the unabsorbed remainder
            }
            // An emptied compound is removed; otherwise the edited one is written back under the
            // same key.
            if (old.m_128456_()) kjs.m_128473_(TAG_CLOUD_VAULT);
            else kjs.m_128365_(TAG_CLOUD_VAULT, old);
        }

        if (kjs.m_128425_(TAG_OLD_RAID_VAULT, Tag.TAG_COMPOUND)) {
            // Read as an int and deposited under the coin_raid id; the old raid compound is
            // removed once the vault has accepted all of its tokens.
            int oldTokens = kjs.m_128469_(TAG_OLD_RAID_VAULT).m_128451_("raidTokens");
            long acceptedTokens = oldTokens > 0 ? VaultApi.deposit(player, "kubejs:coin_raid", oldTokens) : 0L;
            moved += acceptedTokens;
            if (oldTokens > 0 && acceptedTokens < oldTokens) {
                CompoundTag raid = kjs.m_128469_(TAG_OLD_RAID_VAULT);
                raid.m_128405_("raidTokens", (int) (oldTokens - Math.max(0L, acceptedTokens)));
                kjs.m_128365_(TAG_OLD_RAID_VAULT, raid);
            } else {
                kjs.m_128473_(TAG_OLD_RAID_VAULT);
            }
        }

        // The wording depends on login, and nothing is sent, synced or logged when nothing moved.
        if (moved > 0) {
            player.m_213846_(Component.m_237113_(login
                    ? "§6✦ §f" + moved + " §6coins from your old Vault were moved into the Cloud Vault. §8(/vault)"
                    : "§7+§f" + moved + " §7coins arrived in your Vault."));
            syncToPlayer(player, false);
            RadCompanion.LOGGER.info("[RAD] vault: moved {} legacy KubeJS coins for {}",
                    moved, player.m_36316_().getName());
        }
        return moved;
    }

    /** Moves raid tokens from the player's own persistent data into the vault. */
    public static void migrateLegacyRaidVault(ServerPlayer player) {
        // Works on the player's own persistent data, not the KubeJS store, and does not sync the
        // client.
        CompoundTag data = player.getPersistentData();
        if (!data.m_128425_(TAG_OLD_RAID_VAULT, Tag.TAG_COMPOUND)) return;

        int oldTokens = data.m_128469_(TAG_OLD_RAID_VAULT).m_128451_("raidTokens");
        if (oldTokens > 0) {
            // The chat line below reports the tokens the vault accepted, and is not sent when it
            // accepted none; the rest stay in the old store.
            long accepted = VaultApi.deposit(player, "kubejs:coin_raid", oldTokens);
            if (accepted > 0) player.m_213846_(Component.m_237113_("§6✦ §f" + accepted
                    + " §6Raid Tokens were moved into your Vault. §8(/vault)"));
            if (accepted < oldTokens) {
                data.m_128469_(TAG_OLD_RAID_VAULT).m_128405_("raidTokens", (int) (oldTokens - accepted));
                return;
            }
        }
        // Removed even when it held no tokens, so a later call returns at the check above.
        data.m_128473_(TAG_OLD_RAID_VAULT);
    }

    private static int clampInt(long v) {
        // Clamps to the range 0 to Integer.MAX_VALUE: 3000000000 becomes 2147483647 and -5 becomes
        // 0.
        return (int) Math.max(0, Math.min(v, Integer.MAX_VALUE));
    }

    private static void giveStacked(ServerPlayer player, Item item, int total) {
        int remaining = total;
        while (remaining > 0) {
            // Hands out stacks of at most 64, so 150 becomes 64, 64 and 22.
            int batch = Math.min(64, remaining);
            ItemStack stack = new ItemStack(item, batch);
            // A stack the inventory call rejects goes to m_36176_ instead, and the loop counts it
            // as handed out in either case.
            if (!player.m_150109_().m_36054_(stack)) {
                player.m_36176_(stack, false);
            }
            remaining -= batch;
        }
    }
}
