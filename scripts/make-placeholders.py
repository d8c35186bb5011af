#!/usr/bin/env python3
"""Makes the art placeholders under src/main/res: one small solid-colour PNG per bitmap drawable
and a short silent WAV for each sound in SOUNDS. Pure Python (zlib, struct); run from the project root:

    python3 scripts/make-placeholders.py

Colours come from a hash of the name, kept mid to light so dark text on them stays readable. The
active state of a control (pressed, checked, selected, on, open, enabled) gets the complementary
hue of its normal state, so the two are told apart at a glance. A few backgrounds that carry light
text get fixed dark colours. Where an image alone stands for a button, its PNG carries a short Latin
word (WORDS), drawn with the 5x7 bitmap font in FONT: the machine has no CJK font. The XML
drawables (selectors, layer-lists, shapes, the clip) and the anims are written by hand and refer to
these PNGs.
"""
import colorsys
import os
import re
import struct
import zlib

RES = os.path.join(os.path.dirname(os.path.abspath(__file__)), os.pardir, "src", "main", "res")

# Bitmap drawables the code names (R.drawable.X); the XML ones are listed in XML_DRAWABLES.
NAMED = """
arrow_down arrow_up ic_pulltorefresh_arrow match_list_inner_frame_background_3
rkgk_about_icon_img rkgk_about_icon_normal rkgk_about_icon_press rkgk_battle_exp_bg
rkgk_battle_rank_window_num_0 rkgk_battle_rank_window_num_1 rkgk_battle_rank_window_num_2
rkgk_battle_rank_window_num_3 rkgk_battle_rank_window_num_4 rkgk_battle_rank_window_num_5
rkgk_battle_rank_window_num_6 rkgk_battle_rank_window_num_7 rkgk_battle_rank_window_num_8
rkgk_battle_rank_window_num_9 rkgk_bcoin_icon rkgk_big_0 rkgk_blue_bg rkgk_blue_diamonds_icon
rkgk_cancel rkgk_checkbox_selected_icon rkgk_checkbox_unselected_icon rkgk_compliance_bcoin_icon
rkgk_create_room rkgk_default_avatar rkgk_division_tab_big_coin rkgk_division_tab_small_coin
rkgk_exchange_exp_icon rkgk_exchange_gray_disable_btn rkgk_exchange_match_num_icon
rkgk_feedback_icon_normal rkgk_feedback_icon_press rkgk_fixedtime_enter rkgk_free_result_bg_light
rkgk_free_result_blue_star rkgk_free_result_cancelbutton rkgk_free_result_combo_win
rkgk_free_result_continuebutton rkgk_free_result_fail rkgk_free_result_fail_me1
rkgk_free_result_fail_me2 rkgk_free_result_fail_me3 rkgk_free_result_fail_you1
rkgk_free_result_flag1 rkgk_free_result_flag2 rkgk_free_result_flag3 rkgk_free_result_flag4
rkgk_free_result_flag5 rkgk_free_result_goldcoin rkgk_free_result_gray_star1
rkgk_free_result_gray_star2 rkgk_free_result_me1 rkgk_free_result_me10 rkgk_free_result_me11
rkgk_free_result_me2 rkgk_free_result_me3 rkgk_free_result_me4 rkgk_free_result_me5
rkgk_free_result_me6 rkgk_free_result_me7 rkgk_free_result_me8 rkgk_free_result_me9
rkgk_free_result_num_ rkgk_free_result_num_per rkgk_free_result_plane rkgk_free_result_red_star
rkgk_free_result_score_bar rkgk_free_result_skull rkgk_free_result_task_bg rkgk_free_result_win
rkgk_free_result_you1 rkgk_free_result_you2 rkgk_free_result_you3 rkgk_free_result_you4
rkgk_free_result_you5 rkgk_gold_recharge rkgk_help_icon_normal rkgk_help_icon_press
rkgk_hot_rkgk_blue_btn_press rkgk_immeditate_match_icon rkgk_imperial_crown_copper
rkgk_imperial_crown_golden rkgk_imperial_crown_silver rkgk_in_battle_rank_bg_1_img
rkgk_in_battle_rank_bg_2_img rkgk_in_battle_rank_bg_3_img rkgk_in_battle_rank_loss_img
rkgk_in_battle_rank_process_img rkgk_in_battle_rank_win_img rkgk_ingot_icon_nowith_bg
rkgk_light_star rkgk_lose rkgk_lottery_icon rkgk_main_icon_normal rkgk_main_icon_open
rkgk_mall_already_get_coin_bg_img rkgk_mall_can_get_coin_bg_img rkgk_master_score_icon
rkgk_match_item_bottom_normal rkgk_match_item_bottom_press rkgk_match_item_num_0
rkgk_match_item_title_normal rkgk_match_item_title_press rkgk_match_rank_1 rkgk_match_rank_2
rkgk_match_rank_3 rkgk_match_rank_item_3_bg rkgk_match_rank_item_my_rank_bg
rkgk_match_rank_item_out3_bg rkgk_match_rank_item_out3_rank_bg rkgk_match_rank_rect
rkgk_medal_detail_name_bg_disable rkgk_medal_detail_name_bg_enable rkgk_meteor_icon
rkgk_more_game_icon_normal rkgk_more_game_icon_press rkgk_nonfree_match_back
rkgk_nonfree_match_play_again rkgk_nowinning_streak_icon rkgk_pk_match_icon rkgk_progress_bg
rkgk_progress_blue rkgk_progress_green rkgk_progress_red rkgk_quickaction_pop1 rkgk_rank_down_img
rkgk_rank_up_img rkgk_real_reward_mailed_img rkgk_real_reward_rejected_img rkgk_recharge_bcoin_1
rkgk_recharge_bcoin_2 rkgk_recharge_bcoin_3 rkgk_recharge_bcoin_4 rkgk_recharge_bcoin_new_1
rkgk_recharge_bcoin_new_2 rkgk_recharge_bcoin_new_3 rkgk_recharge_bcoin_new_4 rkgk_recharge_btn
rkgk_recharge_diamond_icon rkgk_recharge_pay_btn_normal rkgk_search_room rkgk_setting_off
rkgk_setting_on rkgk_sound_closed rkgk_sound_opened rkgk_star rkgk_title_blue_diamonds_exchange
rkgk_title_blue_diamonds_exchange_history rkgk_toggle_menu_bar_closed rkgk_toggle_menu_bar_opened
rkgk_topboard_bcoin_botton_check_img rkgk_topboard_bcoin_botton_img
rkgk_topboard_bcoin_week_botton_check_img rkgk_topboard_bcoin_week_botton_img
rkgk_topboard_first_img rkgk_topboard_iq_botton_check_img rkgk_topboard_iq_botton_img
rkgk_topboard_item_bg_img rkgk_topboard_match_win_week_botton_check_img
rkgk_topboard_match_win_week_botton_img rkgk_topboard_second_img rkgk_topboard_third_img
rkgk_upgrade_icon_normal rkgk_upgrade_icon_press rkgk_win rkgk_winning_streak_icon rkgk_yellow_bg
""".split()

# Drawables the code names that are XML (res/drawable/*.xml, written by hand), for reference.
XML_DRAWABLES = """
rkgk_anonymous_login_btn_selector rkgk_blue_bg_layer_shadow rkgk_exchange_btn_selector
rkgk_gray_bg_layer_shadow rkgk_gray_button_layer_list rkgk_mask_shape_drawable
rkgk_match_indicator_selector rkgk_progress_clip rkgk_quickaction_entity_btn_selector
rkgk_quickaction_game_item_btn_selector rkgk_three_part_login_btn_selector
rkgk_yellow_button_layer_list rkgk_yellow_button_layer_mask_list
""".split()

# Bitmaps the code reaches without naming them, plus the parts of the XML drawables and anims.
EXTRA = (
    # digit runs read as <id of _0> + digit (DigitView) or pinned in values/public.xml
    ["rkgk_match_item_num_%d" % d for d in range(1, 10)]
    + ["rkgk_big_%d" % d for d in range(1, 10)]
    + ["rkgk_free_result_num_%d" % d for d in range(10)]   # 0x7f0200ea + digit
    + ["rkgk_free_result_star_%d" % d for d in range(3)]   # 0x7f0200fa + index
    + ["rkgk_topboard_num_%d" % d for d in range(10)]      # 0x7f020163 + digit
    # states of the selectors
    + ["%s_%s" % (s, st) for s in ("rkgk_anonymous_login_btn_selector", "rkgk_exchange_btn_selector",
                                     "rkgk_quickaction_entity_btn_selector",
                                     "rkgk_quickaction_game_item_btn_selector",
                                     "rkgk_three_part_login_btn_selector") for st in ("normal", "pressed")]
    + ["rkgk_match_indicator_selector_normal", "rkgk_match_indicator_selector_selected"]
    # what the clip drawable reveals
    + ["rkgk_progress_clip_fill"]
    # frames of the anims (the others come from code-named drawables)
    + ["rkgk_pay_failed_dd_frame_1", "rkgk_pay_failed_dd_frame_2",
       "rkgk_matching_avatar_frame_1", "rkgk_matching_avatar_frame_2"]
)

# Sounds the code names (R.raw.X): the background music and SoundPlayer's effects.
SOUNDS = ["rkgk_bg_music", "rkgk_ready_go", "rkgk_free_win", "rkgk_free_lose"]

# Backgrounds that carry light text (the code sets light text colours on them): fixed dark colours.
FIXED = {
    "rkgk_blue_bg": (0x1f, 0x4e, 0x8c),
    "match_list_inner_frame_background_3": (0x1b, 0x2a, 0x4a),
}

# Images that alone stand for a button (no text of the code's or a layout's over them): their word.
WORDS = {
    "rkgk_nonfree_match_back": "BACK",              # FreeResultWinView, NonFreeBattleResultActivity
    "rkgk_nonfree_match_play_again": "AGAIN",
    "rkgk_free_result_cancelbutton": "BACK",        # FreeResultLoseView
    "rkgk_free_result_continuebutton": "AGAIN",
    "rkgk_quickaction_game_item_btn_selector_normal": "ITEMS",   # the bag's quick action
    "rkgk_quickaction_game_item_btn_selector_pressed": "ITEMS",
    "rkgk_quickaction_entity_btn_selector_normal": "PRIZE",
    "rkgk_quickaction_entity_btn_selector_pressed": "PRIZE",
    "rkgk_sound_opened": "SOUND",                   # the hub's sound toggle
    "rkgk_sound_closed": "MUTE",
    "rkgk_setting_on": "ON",                        # settings: music and sound toggles
    "rkgk_setting_off": "OFF",
    "rkgk_search_room": "SEARCH",                   # private room: the mode a tap leads to
    "rkgk_create_room": "CREATE",
}

# 5x7 bitmap font, A-Z: seven rows per letter, two hex digits a row, 0x10 the leftmost column.
FONT = dict(zip("ABCDEFGHIJKLMNOPQRSTUVWXYZ", """
0e11111f111111 1e11111e11111e 0e11101010110e 1e11111111111e 1f10101e10101f 1f10101e101010
0e11101711110f 1111111f111111 0e04040404040e 0702020202120c 11121418141211 1010101010101f
111b1515111111 11111915131111 0e11111111110e 1e11111e101010 0e11111115120d 1e11111e141211
0f10100e01011e 1f040404040404 1111111111110e 11111111110a04 1111111515150a 11110a040a1111
1111110a040404 1f01020408101f
""".split()))

# Active state -> normal state of the same control (by name).
ACTIVE_RULES = [
    (r"_check_img$", "_img"),
    (r"_press$", "_normal"),
    (r"_pressed$", "_normal"),
    (r"_selected$", "_normal"),
    (r"_selected_icon$", "_unselected_icon"),
    (r"_opened$", "_closed"),
    (r"_open$", "_normal"),
    (r"_on$", "_off"),
    (r"_enable$", "_disable"),
]
SPECIAL_ACTIVE = {"rkgk_hot_rkgk_blue_btn_press": "rkgk_recharge_pay_btn_normal"}


def base_colour(name):
    h = zlib.crc32(name.encode("utf-8"))
    hue = (h & 0xffff) / 65536.0
    sat = 0.30 + ((h >> 16) & 0xff) / 255.0 * 0.30
    val = 0.78 + ((h >> 24) & 0xff) / 255.0 * 0.17
    return hue, sat, val


def to_rgb(hsv):
    r, g, b = colorsys.hsv_to_rgb(*hsv)
    return int(r * 255), int(g * 255), int(b * 255)


def normal_of(name):
    if name in SPECIAL_ACTIVE:
        return SPECIAL_ACTIVE[name]
    for pat, repl in ACTIVE_RULES:
        if re.search(pat, name):
            return re.sub(pat, repl, name)
    return None


def colour(name):
    if name in FIXED:
        return FIXED[name]
    normal = normal_of(name)
    if normal is not None:
        hue, _, _ = base_colour(normal)
        # complementary hue, stronger and still light enough for dark text
        return to_rgb(((hue + 0.5) % 1.0, 0.75, 0.92))
    return to_rgb(base_colour(name))


def size(name):
    normal = normal_of(name)
    if normal is not None:
        return size(normal)  # both states of a control share one size
    if name.startswith("rkgk_match_indicator_selector"):
        return 12, 12
    if "_btn_selector_" in name:
        return 64, 24
    if re.search(r"(_num_\d*|_num_per|_big_\d)$", name):
        return (20, 28) if "free_result" in name or "_big_" in name else (14, 20)
    if "avatar" in name or re.search(r"free_result_(me|you|fail_me|fail_you)\d+$", name):
        return 48, 48
    if name == "rkgk_ingot_icon_nowith_bg":
        return 32, 32
    if name.endswith("_get_coin_bg_img"):
        return 48, 48
    if name.endswith("_room"):
        return 40, 40  # the private room's switch shows it in a 40dp square
    if name in ("rkgk_meteor_icon", "rkgk_match_rank_rect"):
        return 16, 16
    if name == "rkgk_free_result_bg_light":
        return 96, 96
    if name in ("rkgk_free_result_cancelbutton", "rkgk_free_result_continuebutton"):
        return 312, 90  # FreeResultLoseView scales them by scaleRadio; the win view's pair is 312x90 so scaled
    if re.search(r"(_bg|_bg_img|_bg_\d_img|frame_background_\d|_title_\w+|_bar|_bottom_\w+|"
                 r"_pop1|_name_bg_\w+|_rect|exchange(_history)?|_shadow)$", name) \
            or re.search(r"free_result_(win|fail|combo_win|task_bg)$", name):
        return 96, 32
    if re.search(r"(_btn\w*|button|_cancel|_enter|_recharge|_room|_back|_again|_botton_\w*img|"
                 r"_pay_btn_normal)$", name):
        return 64, 24
    return 32, 32


def pixels(w, h, rgb, word):
    """Rows of RGB bytes: the fill, with word centred at the largest whole scale that fits."""
    rows = [bytearray(bytes(rgb) * w) for _ in range(h)]
    n = len(word) * 6 - 1  # 5 columns a letter, 1 between letters
    scale = max(1, min((w - 2) // n, (h - 2) // 7))
    x0, y0 = (w - n * scale) // 2, (h - 7 * scale) // 2
    # dark ink on a light fill, white on a dark one
    light = 0.299 * rgb[0] + 0.587 * rgb[1] + 0.114 * rgb[2] > 128
    ink = b"\x1a\x1a\x1a" if light else b"\xff\xff\xff"
    for i, ch in enumerate(word):
        for r in range(7):
            bits = int(FONT[ch][2 * r:2 * r + 2], 16)
            for c in range(5):
                if bits >> (4 - c) & 1:
                    for y in range(y0 + r * scale, y0 + (r + 1) * scale):
                        x = x0 + (i * 6 + c) * scale
                        rows[y][3 * x:3 * (x + scale)] = ink * scale
    return rows


def png(w, h, rgb, word=None):
    if word:
        raw = b"".join(b"\x00" + bytes(row) for row in pixels(w, h, rgb, word))
    else:
        raw = (b"\x00" + bytes(rgb) * w) * h

    def chunk(tag, data):
        return (struct.pack(">I", len(data)) + tag + data
                + struct.pack(">I", zlib.crc32(tag + data) & 0xffffffff))

    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9))
            + chunk(b"IEND", b""))


def silent_wav(seconds=0.5, rate=8000):
    n = int(seconds * rate)
    data = b"\x80" * n  # 8-bit unsigned PCM silence
    fmt = struct.pack("<HHIIHH", 1, 1, rate, rate, 1, 8)
    body = b"WAVE" + b"fmt " + struct.pack("<I", len(fmt)) + fmt + b"data" + struct.pack("<I", n) + data
    return b"RIFF" + struct.pack("<I", len(body)) + body


def main():
    d = os.path.join(RES, "drawable")
    os.makedirs(d, exist_ok=True)
    names = NAMED + EXTRA
    assert len(set(names)) == len(names) and set(WORDS) <= set(names)
    for name in names:
        w, h = size(name)
        with open(os.path.join(d, name + ".png"), "wb") as f:
            f.write(png(w, h, colour(name), WORDS.get(name)))
    raw = os.path.join(RES, "raw")
    os.makedirs(raw, exist_ok=True)
    for name in SOUNDS:
        with open(os.path.join(raw, name + ".wav"), "wb") as f:
            f.write(silent_wav())
    print("%d PNGs in %s, %d WAVs in raw/" % (len(names), os.path.normpath(d), len(SOUNDS)))


if __name__ == "__main__":
    main()
