/*
 * Stores per-coin balances as longs in one persistent-data compound per player, which tag creates
 * on first access. balance reads any stored negative as 0, and deposit, withdraw and set keep
 * every write within 0..MAX_BALANCE. balances takes a snapshot of the configured coins, and
 * netWorth values such a snapshot with arithmetic that caps at Long.MAX_VALUE instead of
 * overflowing.
 */
package com.belrozo.radcompanion.module.vault;

import com.belrozo.radcompanion.module.vault.config.VaultConfig;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * Facade for vault balances, stored per player in the {@code cloudVault}
 * compound of the player's persistent data. Other modules read and write
 * balances through this class.
 *
 * <p>{@link #balance}/{@link #deposit}/{@link #withdraw}/{@link #set} work on
 * the player's persistent data. {@link #netWorth} only needs a balance map.
 */
public final class VaultApi {
	private VaultApi() { }

	/**
	 * Ceiling for any single coin balance; also keeps {@link #netWorth}'s
	 * multiply-accumulate small. A {@link #deposit} that would exceed this
	 * cap is partial (not refused).
	 */
	public static final long MAX_BALANCE = 1_000_000_000_000L;

	/** The player's {@code cloudVault} compound, created on demand. */
	public static CompoundTag tag(Player player) {
		CompoundTag data = player.getPersistentData();
		// Because the compound is created on read, even a balance lookup writes an empty vault
		// into the player's data.
		if (!data.m_128425_("cloudVault", 10)) {
			data.m_128365_("cloudVault", new CompoundTag());
		}
		return data.m_128469_("cloudVault");
	}

	/** Current balance for {@code coinId}, 0 if never deposited. {@code Math.max(0)} self-heals negative/corrupt NBT. */
	public static long balance(Player player, String coinId) {
		CompoundTag vault = tag(player);
		// A key that fails the type check reads as 0, and so does a stored negative value.
		return vault.m_128425_(coinId, 99) ? Math.max(0, vault.m_128454_(coinId)) : 0;
	}

	/**
	 * Add {@code amount} to {@code coinId}'s balance, accepting only up to
	 * {@link #MAX_BALANCE} for that coin. Returns the amount actually
	 * deposited (0 if the balance was already full).
	 */
	public static long deposit(Player player, String coinId, long amount) {
		// A null or blank id, or a non-positive amount, is refused before the vault is touched.
		if (coinId == null || coinId.isBlank() || amount <= 0) return 0;
		CompoundTag vault = tag(player);
		long current = balance(player, coinId);
		// Balance 999,999,999,990 with amount 50 accepts 10, leaving exactly MAX_BALANCE.
		long accepted = Math.min(amount, MAX_BALANCE - current);
		if (accepted <= 0) return 0;
		vault.m_128356_(coinId, current + accepted);
		return accepted;
	}

	/** Subtract {@code amount} from {@code coinId}'s balance. Returns {@code false} (leaving the balance untouched) if there isn't enough to afford it. */
	public static boolean withdraw(Player player, String coinId, long amount) {
		if (coinId == null || amount <= 0) return false;
		long current = balance(player, coinId);
		// All or nothing: a short balance refuses the whole amount and never takes part of it.
		if (current < amount) return false;
		tag(player).m_128356_(coinId, current - amount);
		return true;
	}

	/** Overwrite {@code coinId}'s balance outright, clamped into {@code [0, MAX_BALANCE]}. */
	public static void set(Player player, String coinId, long amount) {
		// min caps first, then max floors: -5 becomes 0, and 2,000,000,000,000 becomes
		// MAX_BALANCE.
		tag(player).m_128356_(coinId, Math.max(0, Math.min(amount, MAX_BALANCE)));
	}

	/**
	 * Snapshot of every configured coin's current balance, keyed and ordered
	 * by {@link VaultConfig#getCoins()}.
	 */
	public static Map<String, Long> balances(Player player) {
		Map<String, Long> map = new LinkedHashMap<>();
		// Stored coins missing from the config are left out; configured coins with nothing stored
		// show as 0.
		for (VaultConfig.CoinDef def : VaultConfig.getCoins()) {
			map.put(def.id(), balance(player, def.id()));
		}
		return map;
	}

	/** Weighted net worth in the coin set's base unit — {@code sum(amount * value)}. Saturating multiply/add so nothing can ever overflow into a negative total. */
	public static long netWorth(Map<String, Long> balances) {
		return netWorth(balances, VaultConfig.getCoins());
	}

	/**
	 * Same total as {@link #netWorth(Map)}, but valued against an explicit
	 * coin list instead of the live {@link VaultConfig#getCoins()}.
	 */
	public static long netWorth(Map<String, Long> balances, List<VaultConfig.CoinDef> coins) {
		Map<String, VaultConfig.CoinDef> defs = new LinkedHashMap<>();
		// Coins are indexed by id once, and a repeated id replaces the earlier definition.
		for (VaultConfig.CoinDef c : coins) defs.put(c.id(), c);
		// Balances gold 3 and silver 10 with values 100 and 1 give 3*100 + 10*1 = 310.
		long total = 0;
		for (Map.Entry<String, Long> e : balances.entrySet()) {
			VaultConfig.CoinDef def = defs.get(e.getKey());
			if (def == null) continue; // balance for a coin that isn't in the list
			total = saturatingAdd(total, saturatingMul(e.getValue(), def.value()));
		}
		return total;
	}

	/** {@code Math.multiplyExact}, saturating at {@link Long#MAX_VALUE} instead of throwing/wrapping. */
	private static long saturatingMul(long a, long b) {
		try {
			return Math.multiplyExact(a, b);
		} catch (ArithmeticException e) {
			return Long.MAX_VALUE;
		}
	}

	/** {@code Math.addExact}, saturating at {@link Long#MAX_VALUE} instead of throwing/wrapping. */
	private static long saturatingAdd(long a, long b) {
		try {
			return Math.addExact(a, b);
		} catch (ArithmeticException e) {
			return Long.MAX_VALUE;
		}
	}
}
