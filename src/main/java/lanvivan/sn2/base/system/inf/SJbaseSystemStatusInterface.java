package lanvivan.sn2.base.system.inf;

/**
 * システム状態インタフェース
 *
 */
public interface SJbaseSystemStatusInterface {
}
